/*
 * Draws a vector floor map onto an Android Canvas: shape outlines first, then a set of labels and
 * icons chosen so they do not overlap. loadLayer reads a VMapLayer and makes two orderings of the
 * same MapShape objects: shapes, ordered by type, for filling and stroking; and shapesSort,
 * ordered by level, for labels. updateViewport turns the center and scale into layer-unit bounds.
 * drawAll and drawShapes then project each point through toLocalX/toLocalY and a rotation by the
 * view's map angle. draw picks label ids with computeLabelIds and paints them. Every drawing path
 * reads layer, so loadLayer must succeed first; draw returns early while shapesSort is null.
 */
package com.jalbemex.frm.drawmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.jalbemex.common.model.POI;
import com.jalbemex.common.style.DrawStyle;
import com.jalbemex.common.utils.RMStringUtils;
import com.jalbemex.frm.map.MapView;
import com.jalbemex.frm.map.XunluMap;
import com.jalbemex.frm.model.Location;
import com.jalbemex.frm.model.PointInfo;
import com.jalbemex.frm.vmap.MapPoint;
import com.jalbemex.frm.vmap.VMapLayer;
import com.jalbemex.frm.vmap.MapShape;

import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;

public class MapDrawer {
	private Paint mPaint = null;
	private Paint labelPaint = null;
	private VMapLayer layer;
	/**
	 * Shapes ordered by ascending type; shape indices used by drawShapes, buildPath and getPointX
	 * refer to this array.
	 */
	public MapShape [] shapes;
	/**
	 * The same shape objects ordered by ascending level; label ids in DrawLabelsId are indices
	 * into this array, so lower levels win label collisions.
	 */
	private MapShape [] shapesSort;
	private float angle;
	private DrawStyle style;
	/**
	 * Label ids accepted by computeLabelIds, kept between frames so draw can reuse them when
	 * getlabelid is false.
	 */
	private HashSet<Integer> DrawLabelsId;
	public void setDrawLabelsId(HashSet<Integer> drawLabelsId) {
		DrawLabelsId = drawLabelsId;
	}

	private float viewWidth,viewHeight;

	/**
	 * Viewport bounds in layer units (input coordinates times 1000), set by updateViewport and
	 * used for culling and projection.
	 */
	private int left=0,top=0,right=0,bottom=0;

	/**
	 * Center and scale are stored multiplied by 1000 so they can be compared with the stored
	 * values on the next update.
	 */
	private float centerX,centerY;
	private float scale=0;
	private float buildWidth;
	private float buildHeight;
	int radius = 0;//记录最大距离

	/**
	 * Multiplier for the label dot radius and the vertical text offset; it stays 0 until
	 * setDensity is called.
	 */
	private float density;//上下参数的放大倍数
	private POI selectPoi;
	private MapView mMapView;
	/**
	 * Both paints are reused across all draws; mPaint also measures label text, so its text size
	 * must match the map text size.
	 */
	public MapDrawer(MapView mapview){
		this.mMapView = mapview;
		mPaint = new Paint();
		mPaint.setTextSize(MapView.MAPTEXT.getTextsize());
		labelPaint = new Paint();
		labelPaint.setAntiAlias(true);//去除字体锯齿
		labelPaint.setFilterBitmap(true);
		labelPaint.setDither(true);
		labelPaint.setStrokeWidth(0f);
		labelPaint.setAntiAlias(true);
		labelPaint.setTextAlign(Paint.Align.CENTER);
	}
	/*
	 * 更新视图范围
	 */
	public void updateViewport(float newCenterX, float newCenterY, float newScale, int newWidth, int newHeight,POI SelectPoi) {
		// The selected POI is stored before the early return, so a selection change takes effect
		// even when the view itself did not move.
		setSelectPoi(SelectPoi);
		if (centerX == (int)(newCenterX*1000f) && centerY == (int)(newCenterY*1000f) && scale == newScale*1000f && viewWidth == newWidth && viewHeight == newHeight)  return;
		this.centerX = (int)(newCenterX*1000f);
		this.centerY = (int)(newCenterY*1000f);
		viewWidth = newWidth*1;
		viewHeight = newHeight*1;
		// Half the view span in layer units is viewSize*newScale*500, i.e.
		// (viewSize*newScale/2)*1000; e.g. centerX 10.0 → 10000 and width 1080 at scale 0.01 gives
		// 5400, so left=4600 and right=15400.
		left = (int)(centerX - (viewWidth * newScale*500f));
		top = (int)(centerY - (viewHeight * newScale*500f));
		right = (int)(centerX + (viewWidth * newScale*500f));
		bottom = (int)(centerY + (viewHeight * newScale*500f));
		if (scale == 0 || scale != newScale*1000f) {
			scale = newScale*1000f;
		}
	}

	/*
	 * 画所有的元素
	 */
	public void drawAll(Canvas g){
		// Top and bottom are swapped here, and drawShapes swaps them back when it reads the Rect,
		// so intersects still receives left, right, top, bottom in viewport order.
		Rect rect=new Rect(left, bottom, right, top);
		drawArea(g, rect);
	}

	/*
	 * 获取指定对象的指定点的X
	 */
	public int getPointX(int i, int j) {
		// i indexes the type-sorted shapes array and j indexes that shape's point list.
		return layer.points[getShapes()[i].pointIndices[j]].x;
	}

	public int getPointY(int i, int j) {
		return layer.points[getShapes()[i].pointIndices[j]].y;
	}

	/**
	 * Maps a layer coordinate to a view pixel; with left=4600 and scale=10, x=10000 gives 540, the
	 * middle of a 1080-wide view.
	 */
	private float toLocalX(float screenX){
		return (screenX-left)/scale;
	}
	private float toLocalY(float screenY){
		return (screenY-top)/scale;
	}

	private PointInfo fromLocation(Location locPos){

    	float newX=toLocalX(locPos.getX());
    	float newY=toLocalY(locPos.getY());
    	float x, y;

    	// Rotates the projected point about the view center by mapangle in radians, so labels and
    	// shapes turn with the map.
    	if(mMapView.mapangle!=0){//地图倾斜
    	    x=(float) ((newX-viewWidth/2)*Math.cos(mMapView.mapangle)-(newY-viewHeight/2)*Math.sin(mMapView.mapangle))+viewWidth/2;
    	    y=(float) ((newX-viewWidth/2)*Math.sin(mMapView.mapangle)+(newY-viewHeight/2)*Math.cos(mMapView.mapangle))+viewHeight/2;

    	}else{
    	    x=newX;
    	    y=newY;
    	}
		return new PointInfo(x, y);
	}

	/*
	 * 读取地图文件
	 */
	public synchronized void loadLayer(String path2, String csys, String zoneStr) {
		// Reloading the path that is already loaded is skipped; close() clears path so that the
		// same file can be loaded again.
		if(path2 == null) return;
		if(path != null && path2.compareTo(path) == 0) return;
		opened = false;
		path = null;
		try {
			layer = new VMapLayer();
	        if(layer.load(path2)) opened = true;
			// Building extents come from the layer bounds plus their offsets; the height is
			// negated, and drawShapes uses both as the far corner of the building.
			buildWidth = layer.bounds.width+layer.bounds.offsetX;//算出建筑宽度
			buildHeight = -(layer.bounds.height+layer.bounds.offsetY);//算出建筑高度
			// Both calls mutate the shared shape objects (levels, prepare), and the second call
			// replaces the array in shapesSort, so shapes and shapesSort end up as separate arrays
			// over the same objects.
			shapes = prepareShapes(layer.shapes, 1); // 预处理地物，排个序
			shapesSort = prepareShapes(layer.shapes, 2);
			setAngle((float)Math.toRadians(layer.angle));
			// path is only recorded after every step has succeeded; on an exception the file at
			// path2 is deleted, and the next call will try again.
			path = path2;
		}catch (Exception e) {
			File file=new File(path2);
			file.delete();
			e.printStackTrace();
		}
	}


	/**
	 * Assigns label levels from icon and name rules, calls prepare on each shape, then
	 * bubble-sorts a copy, by type when attr is 1 or by level when attr is 2; the sort is stable,
	 * so ties keep layer order.
	 */
	public MapShape[] prepareShapes(MapShape[] shapes, int attr) {
		MapShape temp = null;
		setShapesSort(new MapShape[shapes.length]);
		for (int i = 0; i < shapes.length; i++) {
			shapesSort[i] = shapes[i];
			
			//有图标的地物设为第2级
			if(!RMStringUtils.isEmpty(shapesSort[i].icon)){
	    		shapesSort[i].level = 2;
	    	}
			// Suffix tests need at least as many characters as the suffix; e.g. a three-character
			// suffix needs length > 2 before substring(length-3) can be taken.
			if(shapesSort[i].mName.length()>2 && shapesSort[i].mName.substring(shapes[i].mName.length()-3).equalsIgnoreCase("出入口")){
	    		shapesSort[i].level = 1;
	    	}
			if(shapesSort[i].mName.length()>2 && shapesSort[i].mName.substring(shapes[i].mName.length()-3).equalsIgnoreCase("登机口")){
	    		shapesSort[i].level = 1;
	    	}

			if(shapesSort[i].mName.equalsIgnoreCase("安全检查") || shapesSort[i].mName.equalsIgnoreCase("国内出发安全检查") || shapesSort[i].mName.equalsIgnoreCase("国外出发安全检查")){
	    		shapesSort[i].level = 1;
	    	}
			if(shapesSort[i].mName.length()>3 && shapesSort[i].mName.substring(shapes[i].mName.length()-4).equalsIgnoreCase("值机柜台")){
	    		shapesSort[i].level = 1;
	    	}
			if(shapesSort[i].mName.length()>2 && shapesSort[i].mName.substring(shapes[i].mName.length()-3).equalsIgnoreCase("显示屏")){
	    		shapesSort[i].level = Integer.MAX_VALUE;
	    	}
			//所有关于休息区的信息均不显示
			if(shapesSort[i].mName.equalsIgnoreCase("休息区")){
	    		shapesSort[i].level = Integer.MAX_VALUE;
	    	}
			//所有关于电话机的信息均不显示
			if(shapesSort[i].mName.equalsIgnoreCase("电话机")){
	    		shapesSort[i].level = Integer.MAX_VALUE;
	    	}
			if(shapesSort[i].level ==0 || shapesSort[i].level == -1){
				shapesSort[i].level = Integer.MAX_VALUE;
			}
			if(mMapView.getPoiIconMap().containsKey(shapesSort[i].mName)){
				shapesSort[i].level = -1;
			}
			shapesSort[i].prepare(mPaint);
			
		}

		// Plain O(n²) bubble sort: each pass moves the largest remaining key to the end of the
		// unsorted part.
		for(int i=0;i<shapesSort.length-1;i++){
	          for(int j=0;j<shapesSort.length-1-i;j++) {
	    	  if(attr == 1){
	           if(shapesSort[j].type>shapesSort[j+1].type) {
		          temp=shapesSort[j];
		          shapesSort[j]=shapesSort[j+1];
	    		  shapesSort[j+1]=temp;
	    		}
	    	  }else if(attr == 2){
	    		if(shapesSort[j].level>shapesSort[j+1].level){
	    		   	temp=shapesSort[j];
			        shapesSort[j]=shapesSort[j+1];
		    		shapesSort[j+1]=temp;
		    		
	    		}
		    
	    	  }
	      }
	    }
		return shapesSort;
	}
	
	
	
	
	/***
	 * 计算互不碰撞的文字标签编号
	 */
	public HashSet<Integer> computeLabelIds(){
		// Greedy placement in level order: the first candidate is always taken, and each later one
		// is taken only if it collides with none already taken.
		HashSet<Integer> DrawLabelsId = new HashSet<Integer>();
		for(int i =0;i<shapesSort.length;i++){
			// While the map is flinging the loop stops early and returns the labels chosen so far.
			if(mMapView.Isfling()) break;
			if(shapesSort[i].center == null && (shapesSort[i].mName == null || shapesSort[i].mName.length() == 0))
				continue;
			mPaint.setTextSize(MapView.MAPTEXT.getTextsize());
			if(RMStringUtils.isEmpty(shapesSort[i].icon) && shapesSort[i].needsLabelOffset(scale) && shapesSort[i].type <20){
				mPaint.setTextSize(MapView.MAPTEXT.getTextsize());
				// The offset is 4 pixels plus half the text width, converted to layer units; e.g.
				// scale 10 and 40px text gives 40+200=240 units, placed along the unrotated x
				// axis.
				int mx=(int) (4*this.scale + (mPaint.measureText(shapesSort[i].mName)/2)*this.scale);
				shapesSort[i].labelPoint = new MapPoint((int)(shapesSort[i].center.x+ (Math.cos(-mMapView.mapangle)*mx)), (int)(shapesSort[i].center.y+(Math.sin(-mMapView.mapangle)*mx)));
				shapesSort[i].labelShifted = true;
			}else{
				shapesSort[i].labelPoint = new MapPoint(shapesSort[i].center);
				shapesSort[i].labelShifted = false;
			}
		    if(DrawLabelsId.size() !=0){
		    	boolean needtoadd = true;
		    	Iterator<Integer> j = DrawLabelsId.iterator();
		    	int Iteratorid;
		    	while(j.hasNext()){
		    		Iteratorid = j.next();
			    	// Ids beyond the array are ignored, which guards against sets left over from
			    	// an earlier layer.
			    	if(Iteratorid<shapesSort.length){
			    		if(shapesSort[Iteratorid].collidesWith(shapesSort[i], this.scale, this.scale,mMapView.mapangle)){ // 跟先在表里面的文字碰撞
			    			needtoadd = false;
			    			break;
			    		}
			    	}
			    }
		    	if(needtoadd) {
		    		DrawLabelsId.add(i);
		    	}
		    	
		    }else{
		    	DrawLabelsId.add(i);
		    }
		}
		return DrawLabelsId;
	}

	/**
	 * 画文字标签和图标
	 * @param g
	 */
	public void draw(Canvas g, Context context, boolean getlabelid, MapView mMapView) {
		if (shapesSort == null)
		   return;
	    // Labels are recomputed only on request or on the first draw; otherwise the cached set is
	    // reused as is.
	    if(getlabelid || getDrawLabelsId() == null)	setDrawLabelsId(computeLabelIds());
	    drawLabels(g,context);
	}
    
	
	private void drawLabels(Canvas canvas, Context context) {
		Rect r = new Rect(left, top, right, bottom);
		drawLabelTexts(canvas, context, r);
	}
	
	
	private void drawLabelTexts(Canvas canvas, Context context, Rect r) {
		labelPaint.setTextSize(MapView.MAPTEXT.getTextsize());
		labelPaint.setColor(MapView.MAPTEXT.getTextcolor());
		Iterator<Integer> i = DrawLabelsId.iterator();
		int Iteratorid;
		while(i.hasNext()){
			Iteratorid = i.next();
			// Label culling below compares layer coordinates with the viewport bounds, not pixels.
			if(Iteratorid >= shapesSort.length || RMStringUtils.isEmpty(shapesSort[Iteratorid].mName)) continue;
			MapPoint coord = shapesSort[Iteratorid].labelPoint;
			if (coord != null && coord.x < r.right && coord.x > r.left && coord.y > r.top && coord.y < r.bottom){
				if(mMapView.getPoiIconMap().containsKey(shapesSort[Iteratorid].mName)){
					// An icon from the view's POI icon map replaces the shape's own icon, and it
					// persists on the shape after this call.
					shapesSort[Iteratorid].icon = (String) mMapView.getPoiIconMap().get(shapesSort[Iteratorid].mName);
				}
				if(!RMStringUtils.isEmpty(shapesSort[Iteratorid].icon)){//如果为图标
					try{
						Bitmap bmp = null;
						/**
						 * 遍历资源文件时出现的问题，控件属性中assets不需要加/号,而工程中显示的需加斜线
						 */
						try (InputStream in = XunluMap.getContext().getAssets().open(shapesSort[Iteratorid].icon)) {
							bmp = BitmapFactory.decodeStream (in);
						}
						PointInfo p = fromLocation(new Location(coord.x, coord.y));
						canvas.drawBitmap(bmp, (p.getX()-bmp.getWidth()/2), (p.getY()-bmp.getHeight()/2), labelPaint);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					if(getSelectPoi()!=null ){
						// While a POI is selected, its own text label is not drawn here.
						if(shapesSort[Iteratorid].poiNo != getSelectPoi().getPoiNo()){
						if(shapesSort[Iteratorid].labelShifted){
							int mx = (int) (4*this.scale + (mPaint.measureText(shapesSort[Iteratorid].mName)/2)*this.scale);
							shapesSort[Iteratorid].labelPoint = new MapPoint((int)(shapesSort[Iteratorid].center.x+(Math.cos(-mMapView.mapangle)*mx)), (int)(shapesSort[Iteratorid].center.y+(Math.sin(-mMapView.mapangle)*mx)));
							PointInfo p = coordToPoint(shapesSort[Iteratorid].center);
							// A shifted label gets a dot of radius 2*density at the shape center,
							// marking the point that the text belongs to.
							canvas.drawCircle(p.getX(), p.getY(), 2*getDensity(), labelPaint);
						    }
						PointInfo p = fromLocation(new Location(coord.x, coord.y));
						int x=(int) p.getX();
						// drawText places the baseline at y, so pushing y down by
						// textsize/(2*density) moves the text toward the point; e.g. size 30 at
						// density 3 gives 5px.
						int y=(int) (p.getY()+(MapView.MAPTEXT.getTextsize()/(2*getDensity())));
						drawText(canvas, shapesSort[Iteratorid].mName, x, y, labelPaint,MapView.MAPTEXT.getTextcolor());
						
						}
					}else{
						if(shapesSort[Iteratorid].labelShifted){
							int mx = (int) (4*this.scale + (mPaint.measureText(shapesSort[Iteratorid].mName)/2)*this.scale);
							shapesSort[Iteratorid].labelPoint = new MapPoint((int)(shapesSort[Iteratorid].center.x+(Math.cos(-mMapView.mapangle)*mx)), (int)(shapesSort[Iteratorid].center.y+(Math.sin(-mMapView.mapangle)*mx)));
							PointInfo p = coordToPoint(shapesSort[Iteratorid].center);
							canvas.drawCircle(p.getX(), p.getY(), 2*getDensity(), labelPaint);
							}
						PointInfo p = fromLocation(new Location(coord.x, coord.y));
						int x=(int) p.getX();
						int y=(int) (p.getY()+(MapView.MAPTEXT.getTextsize()/(2*getDensity())));
						drawText(canvas, shapesSort[Iteratorid].mName, x, y, labelPaint,MapView.MAPTEXT.getTextcolor());
					}
				   } 
				}
		}
	}
	

	private PointInfo coordToPoint(MapPoint ct) {
    	return fromLocation(new Location(ct.x, ct.y));
    	
	}

	/***
	 * 画文字
	 * @param canvas
	 * @param s
	 * @param x
	 * @param y
	 */
	public void drawText(Canvas canvas, String s, int x, int y, Paint p,int color) {
		p.setColor(MapView.MAPTEXT.getTextcolor());
		canvas.drawText(s, x, y, p);
	}
	
	/**
	 * 画指定区域内的地物
	 */
	public void drawArea(Canvas canvas, Rect rect){
		drawShapes(canvas, rect, false);
	}
	/*
	 * 画地物
	 */
	public void drawShapes(Canvas canvas, Rect rect, boolean isbackguard){
		if(canvas == null || getShapes() == null) return;
		// The skewed building corner sets mscale, the ratio of building extent to view size times
		// 1000; the larger axis ratio is taken so the whole building fits in background mode.
		PointInfo bottomRightPoint=new PointInfo(getBuildWidth(), getBuildHeight());
		bottomRightPoint =mMapView.skewCoord( bottomRightPoint);
        float mscale=Math.max(bottomRightPoint.getY()/Math.max(mMapView.getHeight(), mMapView.getWidth()),bottomRightPoint.getX()/Math.min(mMapView.getHeight(), mMapView.getWidth()))*1000f;
		mPaint.setAntiAlias(true);
		 MapShape [] shapes=getShapes();
		 for(int i =0;i< shapes.length;i++ ){
			 // Each pass fills one ground shape counted from the end and then draws one shape
			 // counted from the start, so ground fills are laid down in reverse order alongside
			 // the other shapes.
			 MapShape mshapeFoot=shapes[shapes.length-i-1];
			 style = mshapeFoot.style;
			 //地面样式的地物按逆序填充
			 if(style != null && MapView.MAPGROUND.equals(style)
					 && mshapeFoot.intersects(rect.left,rect.right,rect.bottom,rect.top)){
				Path path =buildPath(mshapeFoot,isbackguard,mscale);
				if(path != null && style.getColorfill()!=-1){
					mPaint.setStyle(Paint.Style.FILL);
					mPaint.setColor(style.getColorfill());
					if (getSelectPoi()!=null && mshapeFoot.poiNo == getSelectPoi().getPoiNo()){
						// The selected POI's fill is replaced by a fixed highlight color.
						mPaint.setColor(-20091);
					}
					canvas.drawPath(path, mPaint);
				}
			 }

			  MapShape mshape=shapes[i];
			  
			  style = mshape.style;
			  // A custom POI style overrides the shape style when poiNo, building id and floor all
			  // match; with several matches the last one wins.
			  for(POI poi:mMapView.getCustomPoiList())
				  if(poi.getDrawStyle()!=null)
				  if(poi.getPoiNo()==mshape.poiNo && mMapView.getBuildId().equals(poi.getBuildId())
						  && mMapView.getFloor().equals(poi.getFloor()))
					  style = poi.getDrawStyle();
			   if(style != null && mshape.intersects(rect.left,rect.right,rect.bottom,rect.top)){
					Path path =buildPath(mshape,isbackguard,mscale);
					if(path != null){
						// Ground shapes are not filled again in this pass, but their border is
						// still stroked when colorborder is not -1.
						if(style.getColorfill()!=-1&&!MapView.MAPGROUND.equals(style)){
							mPaint.setStyle(Paint.Style.FILL);
							mPaint.setColor(style.getColorfill());
							if (getSelectPoi()!=null && mshape.poiNo == getSelectPoi().getPoiNo()){
								mPaint.setColor(-20091);
							}
							canvas.drawPath(path, mPaint);
						}
						if(style.getColorborder()!=-1){
							 mPaint.setStyle(Paint.Style.STROKE);
							 mPaint.setColor(style.getColorborder());
							 mPaint.setStrokeWidth(style.getWidthborder());
							 canvas.drawPath(path, mPaint);
						}
					}
				}
		 }
	}
		
	/**
	 * Returns null to skip a shape; otherwise returns a closed path through every point of the
	 * shape.
	 */
	private Path buildPath(MapShape mshape,boolean isbackguard,float mscale){
		if (mshape.mName != null) {
			if(!isbackguard)
			if (mshape.type == 5 || mshape.type==6 || mshape.type==7)//这几类地物过小时不绘制
				if ((mshape.maxX - mshape.minX)/ this.scale < 20 && (mshape.maxY - mshape.minY)/this.scale < 20) 
					return null;
		}
		Path path = new Path();
		PointInfo startPoint=null;
		// Background mode scales raw layer points by mscale and skews them through the map view,
		// fitting the whole building instead of using the viewport.
		if(isbackguard){
		    startPoint = new PointInfo( layer.points[mshape.pointIndices[0]].x/mscale,
					layer.points[mshape.pointIndices[0]].y/mscale);
			startPoint =mMapView.skewCoord( startPoint);
			
		}else{
			startPoint=  coordToPoint(layer.points[mshape.pointIndices[0]]);
		}
		path.moveTo( startPoint.getX(), startPoint.getY());
		// The loop starts again at the first point, so the first lineTo repeats the moveTo point
		// before the remaining vertices.
		for (int j : mshape.pointIndices) {
			PointInfo p1;
			if(isbackguard){
				p1 = new PointInfo(layer.points[j].x/mscale,
						layer.points[j].y/mscale);
				p1 =mMapView.skewCoord( p1);
				
			}else{
				p1=coordToPoint(layer.points[j]) ;
	    	}
			path.lineTo( p1.getX(), p1.getY());
		}
		path.close();
		return path;
	}
	
	

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public MapShape [] getShapesSort() {
		return shapesSort;
	}

	public void setShapesSort(MapShape [] shapesSort) {
		this.shapesSort = shapesSort;
	}

	public VMapLayer getLayer() {
		return layer;
	}

	public void setLayer(VMapLayer layer) {
		this.layer = layer;
	}

	public float getBuildWidth() {
		return buildWidth;
	}

	public void setBuildWidth(float buildWidth) {
		this.buildWidth = buildWidth;
	}

	public float getDensity() {
		return density;
	}

	public void setDensity(float density) {
		this.density = density;
	}

	public float getBuildHeight() {
		return buildHeight;
	}

	public void setBuildHeight(float buildHeight) {
		this.buildHeight = buildHeight;
	}

	public POI getSelectPoi() {
		return selectPoi;
	}

	public void setSelectPoi(POI selectPoi) {
		this.selectPoi = selectPoi;
	}
	

	public MapShape[] getShapes() {
		return shapes;
	}

	public void setShapes(MapShape[] shapes) {
		this.shapes = shapes;
	}

	public HashSet<Integer> getDrawLabelsId() {
		return DrawLabelsId;
	}
	
	private String  path = null;

	private boolean opened = false;
	public int getDefaultValue() {
		return 0;
	}
	public boolean isOpened() {
		return opened;
	}
	public String getPath() {
		return path;
	}
	/**
	 * Clears the layer's contents and forgets the path, so a later loadLayer with the same path
	 * reloads the file.
	 */
	public void close() {
		if(layer != null) layer.clear();//释放VMapLayer里面的内容
		opened = false;
		path = null;
	}
	



}
