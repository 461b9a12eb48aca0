/*
 * Holds one loaded vector map: a point pool, polygon shapes that index into it, a bounding
 * envelope and a rotation angle. loadMap fills it from the native readmap reader in a fixed
 * sequence under the XunluMap lock, reading all points before any shape because shapes refer to
 * points by index. Named shapes whose centroid falls outside the polygon, as judged by
 * containsPoint, get an inside point from findLabelAnchor instead.
 */
package com.jalbemex.frm.vmap;

import com.jalbemex.frm.map.MapView;
import com.jalbemex.frm.map.XunluMap;

import java.util.ArrayList;
import java.util.Collections;

public class MapData {
	public MapNode[] nodes;
	public MapEdge[] edges;
	public CoordPoint[] coords;
	public MapShape[] shapes;
	public Envelope envelope = new Envelope();
	public int angle = 0;

	/**
	 * Drops the node, point and shape arrays; the envelope and angle are left as they are.
	 */
	public void clear() {
		this.nodes = null;
		this.coords = null;
		this.shapes = null;
	}
	
	 /**
	  * 获取面的顶点串
	  * @param id 面的id
	  */
	public synchronized String getShapeCoordString(int id)
	{
		// For the first shape with a matching id, builds the point count followed by "_x|y" per
		// point; returns null if no id matches. The last index is left out of both the count and
		// the list, so four indexes give "3_x0|y0_x1|y1_x2|y2".
		String pointString = null;
		for(int i=0;i<this.shapes.length;i++){
			if(shapes[i].id==id){
				pointString = String.valueOf(shapes[i].coordIndexes.length-1);
				for(int j=0;j<shapes[i].coordIndexes.length-1;j++){
					pointString += "_"+coords[shapes[i].coordIndexes[j]].coordX+"|"+coords[shapes[i].coordIndexes[j]].coordY;
				}
				return pointString;//id相等,把当前的面返回出来
			}
		}
		return pointString;
	}
	
	/**
	 * 点在面内的算法实现（射线法）
	 * @param mShape 面
	 * @param x 测试点X坐标
	 * @param y 测试点Y坐标
	 */
	public synchronized boolean containsPoint(MapShape mShape,float x, float y) {
		// Casts a ray from (x, y) toward +X and counts the edges it crosses, where an odd count
		// means inside. Example: for the square (0,0),(10,0),(10,10),(0,10) and the point (5,5),
		// only the right edge crosses, with cx=10 > 5, so there is one crossing and the result is
		// true.
		int nCross = 0;
		int nCount = mShape.coordIndexes.length;
		for (int j = 0; j < nCount; j++) {
			CoordPoint p1 = coords[mShape.coordIndexes[j]];
			CoordPoint p2 = coords[mShape.coordIndexes[(j + 1) % nCount]];
			if (p1.coordY == p2.coordY)//线段水平
				continue;
			// Together with the next test this keeps y in [min, max), so a vertex shared by two
			// edges is counted only once.
			if (y < Math.min(p1.coordY, p2.coordY))//平行线之上
					continue;
			if (y >= Math.max(p1.coordY, p2.coordY))//平行线之下
					continue;
			// 求交点的X坐标
			double cx = (double) (y - p1.coordY) * (double) (p2.coordX - p1.coordX)
					/ (double) (p2.coordY - p1.coordY) + p1.coordX;
			if (cx > x)
				nCross++; // 只统计单边交点
		}
		if (nCross % 2 == 1){
			return true;
		} 
		else {
			return false;
		}
	}
	
	/**
	 * 获取多边形的中心点（射线法）
	 */
	public synchronized CoordPoint findLabelAnchor(MapShape mShape){
		// Scans the horizontal line through the middle of the bounding box and collects where each
		// edge crosses it. The sorted crossings are paired into spans inside the polygon, and the
		// midpoint of the widest span becomes x. Example: crossings 2, 4, 10, 30 give spans of 2
		// and 20, so x = 20. Returns null when no edge crosses.
		int y = (mShape.maxY+mShape.minY)/2;
		int x;
		int nCount = mShape.coordIndexes.length;
		ArrayList<Double> XList = new ArrayList<Double>();
		for(int j=0;j<nCount;j++){
			CoordPoint p1 = coords[mShape.coordIndexes[j]];
			CoordPoint p2 = coords[mShape.coordIndexes[(j + 1) % nCount]];
			if (p1.coordY == p2.coordY)//过滤平行水平射线
				continue;
			if(y<Math.min(p1.coordY, p2.coordY) || y>=Math.max(p1.coordY, p2.coordY))//不在两端点之间,直接过滤
					continue;
			double cx = (double) (y - p1.coordY) * (double) (p2.coordX - p1.coordX)
					/ (double) (p2.coordY - p1.coordY) + p1.coordX;
			XList.add(cx);
		}
		if(!XList.isEmpty()){
			Collections.sort(XList);//交点按X排序后两两配对
			double distance = 0;
			int index = 0;
			for(int i=0;i<XList.size();i+=2){
				double temp = Math.abs(XList.get(i)-XList.get(i+1));
				if(temp>distance){
					distance = temp;
					index = i;
				}
			}
			x = (int) (XList.get(index)+XList.get(index+1))/2;
			return new CoordPoint(x, y);
		}
		return null;
	}

	public MapNode[] getNodes() {
		return this.nodes;
	}

	public void setNodes(MapNode[] nodes) {
		this.nodes = nodes;
	}

	public MapEdge[] getEdges() {
		return this.edges;
	}

	public void setEdges(MapEdge[] edges) {
		this.edges = edges;
	}

	public CoordPoint[] getCoords() {
		return this.coords;
	}

	public void setCoords(CoordPoint[] coords) {
		this.coords = coords;
	}

	public MapShape[] getShapes() {
		return this.shapes;
	}

	public void setShapes(MapShape[] shapes) {
		this.shapes = shapes;
	}

	public Envelope getEnvelope() {
		return this.envelope;
	}

	public void setEnvelope(Envelope envelope) {
		this.envelope = envelope;
	}

	public int getAngle() {
		return this.angle;
	}

	public void setAngle(int angle) {
		this.angle = angle;
	}

	/**
	 * Returns true whenever no exception escapes; the lock is released in finally even if the
	 * native reader or a shape computation throws.
	 */
	public boolean loadMap(String path) {
		XunluMap.getInstance().getLock().lock();
		try {
		readmap.init(path);
		//地图偏转角度
		this.angle = readmap.getMapAngle();
		//地图边界
		this.envelope.minX = readmap.readEnve(1);
		this.envelope.minY = readmap.readEnve(2);
		this.envelope.maxX = readmap.readEnve(3);
		this.envelope.maxY = readmap.readEnve(4);
		//点
		int nCoordCount = readmap.readmap2Int(1);
		if (nCoordCount > 0) {
			this.coords = new CoordPoint[nCoordCount];
			for (int i = 0; i < nCoordCount; ++i) {
				this.coords[i] = new CoordPoint();
				this.coords[i].coordX = readmap.readmap2Int(2);
				this.coords[i].coordY = readmap.readmap2Int(3);
			}
		}
		//面
		int nShapeCount = readmap.readmap2Int(4);
		if(nShapeCount>0){
			this.shapes = new MapShape[nShapeCount];
			for(int i=0 ; i<nShapeCount ; ++i){
				this.shapes[i] = new MapShape();
				this.shapes[i].id = readmap.readmap2Int(5);
				int size = readmap.readmap2Int(6);
				if(size>0){
					this.shapes[i].coordIndexes = new int[size];
					for(int j=0;j<size;++j){
						this.shapes[i].coordIndexes[j] = readmap.readmap2Int(7);
					}
				}
				this.shapes[i].styleId = readmap.readmap2Int(8);
				this.shapes[i].layerCode = readmap.readmap2Int(9);
				this.shapes[i].layerCode2 = shapes[i].layerCode;
				this.shapes[i].mName = readmap.readmap2Char();
				// Bounds must come first, because findLabelAnchor reads minY and maxY.
				this.shapes[i].computeBounds(this.coords);
				this.shapes[i].centerPoint = shapes[i].computeCentroid(coords); //计算面要素的中心点
				
				if(shapes[i].mName != null && shapes[i].mName.length() != 0){
					if(!this.containsPoint(shapes[i], shapes[i].centerPoint.coordX, shapes[i].centerPoint.coordY)){
						shapes[i].centerPoint = this.findLabelAnchor(shapes[i]);
					}
				}
				
				//获取对应的绘制样式
				shapes[i].drawStyle =  MapView.STYLES.get(shapes[i].styleId);
			}
		}
		readmap.closemap();
		} finally {
		XunluMap.getInstance().getLock().unlock();
		}
		return true;
	}
}
