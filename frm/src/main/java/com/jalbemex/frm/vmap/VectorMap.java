/*
 * Keeps one loaded MapData and the path it came from. open reloads only when the path differs from
 * the last successful one, and it deletes the file when loading throws. close clears the data and
 * the path so that the next open reloads. getEnvelope and getAngle need mapData to exist.
 */
package com.jalbemex.frm.vmap;

import java.io.File;
import java.io.IOException;

public class VectorMap {
	private MapData mapData = null;
	private String path = null;
	private boolean opened = false;
	private int version;
	private String mapId;
	private String floorName;
	public Envelope getEnvelope() {
		return mapData.envelope;
	}
	public int defaultStatus() {
		return 0;
	}
	public VectorMap() {
	}
	public int getAngle() {
		return mapData.angle;
	}
	public MapData getMapData() {
		if (mapData == null) {
			return null;
		}
		return mapData;
	}
	public boolean isOpened() {
		return opened;
	}
	/**
	 * Reopening the same path does nothing. The status is always defaultStatus(), whatever the
	 * outcome, so callers check isOpened. If loading throws, the file at path is deleted.
	 */
	public int open(String path, String id, String floor) throws IOException {
		if (path == null) {
			return defaultStatus();
		}
		if (this.path == null || path.compareTo(this.path) != 0) {
			opened = false;
			this.path = null;
			try {
				mapData = new MapData();
				if (mapData.load(path)) {
					opened = true; 
					this.path = path;
				}	
			} catch (Exception e1) {
				 File file = new File(path);
				 file.delete();
				e1.printStackTrace();
			} 
		}
		return defaultStatus();
	}
	public String getPath() { 
		return path;
	}
	public void close() {
		if (mapData != null) { 
			mapData.clear();
		}
		opened = false;
		path = null;
	}
	class Vertex {
		public int weight = 0;
		public int posX = 0;
		public int posY = 0;
	}
}
