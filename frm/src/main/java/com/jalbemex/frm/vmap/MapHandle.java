/*
 * Keeps one MapData for the currently opened map path. open builds a fresh MapData and loads it,
 * but skips the load when the same path is already open; close clears the data without discarding
 * the object.
 */
package com.jalbemex.frm.vmap;

import java.io.File;
import java.io.IOException;

public class MapHandle {
	private int status;
	private String floorName;
	private String mapId;
	private MapData mapData = null;
	private String path = null;
	private boolean opened = false;

	public Envelope getEnvelope() {
		// getEnvelope and getAngle need a prior open call, since mapData starts null.
		return this.mapData.envelope;
	}

	public int getStatusCode() {
		return 0;
	}

	/**
	 * 获取地图偏转角度
	 */
	public int getAngle() {
		return this.mapData.angle;
	}

	public MapData getMapData() {
		if (this.mapData == null) {
			return null;
		}
		return this.mapData;
	}

	public boolean isOpened() {
		return this.opened;
	}

	public int open(String path, String id, String floor) throws IOException {
		if (path == null) {
			return getStatusCode();
		}
		if ((this.path != null) && (path.compareTo(this.path) == 0)) {
			return getStatusCode();
		}
		this.opened = false;
		this.path = null;
		try {
			this.mapData = new MapData();
			if(this.mapData.loadMap(path)){
				this.opened = true;
				this.path = path;
			}
		} catch (Exception e1) {
			// Any failure while loading deletes the map file at path and leaves opened false.
			File file = new File(path);
			file.delete();
			e1.printStackTrace();
		}
		return getStatusCode();
	}

	public String getPath() {
		return this.path;
	}

	public void close() {
		if (this.mapData != null) {
			this.mapData.clear();
		}
		this.opened = false;
		this.path = null;
	}
	
	/**
	 * 点对象
	 *
	 */
	class PointRecord{
		public int height = 0;
		public int coordX = 0;
		public int coordY = 0;
	}
}
