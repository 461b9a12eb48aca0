/*
 * Loads a building floor's map scene into the MapView, downloading the data file when it is not
 * stored locally. loadMap records the building and floor that every later step reads, then checks
 * for the local file. A file that is present is loaded at once. A missing file is downloaded with
 * this loader as listener, so OnMapDownLoadFinish loads it afterwards. Failures go to the handler
 * given to init, which must run before loadMap.
 */
package com.jalbemex.frm.nmap;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalbemex.common.utils.RMD5Util;
import com.jalbemex.common.utils.RMFileUtil;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.utils.Handlerlist;
import com.jalbemex.net.RMDownLoadMapUtil;
import com.jalbemex.net.ifs.OnMapDownLoadFinishListener;

import java.io.File;

public class MapLoader implements OnMapDownLoadFinishListener {

    private static final Object lock = new Object();

    private String buildId;
    private String floor;

    private MapView mapView;

    private Handler handler; // 地图加载时候的消息

    public void init(MapView mMapView, Handler mHandler) {
        this.mapView = mMapView;
        this.handler = mHandler;
    }

    public synchronized void loadMap(String id, String floor) {
        synchronized (lock) {
            this.buildId = id;
            this.floor = floor;
            loadOrDownload();
        }
    }

    private synchronized void loadOrDownload() {
        // 有原始数据,优先载入数据
        Handlerlist.getInstance().notifications(100, 1, null);
        // The file name is the MD5 of building, floor and extension: building "B1", floor "2"
        // hashes the string "B1_2.imap". OnMapDownLoadFinish builds the same path.
        final String vector_path = RMFileUtil.getMapDataDir() + RMD5Util.md5(buildId + "_" + floor + ".imap");
        File map = new File(vector_path);
        if (map.exists()) {
            // Reuses the finish handler to load the local file directly; the update request below
            // sends the current scene version and passes no listener.
            OnMapDownLoadFinish();
            if (mapView.isUpdateMap()) {
                // 进行一次数据更新;
                RMDownLoadMapUtil.downLoadMap(XunluMap.getInstance().getApiKey(), buildId, floor, mapView.getSceneVersion(vector_path), null);
            }
        } else { // 本地没有地图数据，重新下载;
            // With no local file and updating off, nothing is loaded and no error message is sent.
            if (mapView.isUpdateMap()) {
                RMDownLoadMapUtil.downLoadMap(XunluMap.getInstance().getApiKey(), buildId, floor, -1, this);
            }
        }
    }

    @Override
    public void OnMapDownLoadFinish() {
        final String vector_path = RMFileUtil.getMapDataDir() + RMD5Util.md5(buildId + "_" + floor + ".imap");
        File map = new File(vector_path);
        if (map.exists()) {
            Handlerlist.getInstance().notifications(100, 2, null);
            // Building and floor are copied to the view before loadScene runs, so they are set
            // even when loading fails.
            mapView.buildId = this.buildId;
            mapView.floor = this.floor;
            if (!mapView.mapView.loadScene(vector_path)) {
                sendLoadError("Load scene error");
            }
        } else {// 在本地没有找到此文件
            sendLoadError("Not find the map");
        }
    }

    @Override
    public void OnMapDownLoadError(String error) {
        sendLoadError(error);
    }

    /** 加载失败：交给 MapView 的 Handler (what = -5) */
    private void sendLoadError(String emsg) {
        // With no handler set through init, the error is dropped.
        if (handler != null) {
            Message msg = handler.obtainMessage(-5);
            Bundle bundle = new Bundle();
            bundle.putString("emsg", emsg);
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }
}
