/*
 * Keeps every added marker, whatever its building or floor. Only markers on the view's current
 * building and floor are drawn on the MapView, and only once its map has loaded. A floor change
 * erases all markers from the map and redraws the current floor's; a building change discards them
 * all. The copy-on-write list lets loops remove entries while iterating, since each iterator walks
 * a snapshot.
 */
package com.jalbemex.frm.nmap;

import com.jalbemex.core.model.Location;
import com.jalbemex.frm.nmap.entry.Marker;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MarkerLayer extends BaseLayer {

    /**
     * Static, so all MarkerLayer instances share this monitor; it guards clear, hide and show but
     * not add or remove.
     */
    private static final Object lock = new Object();

    private CopyOnWriteArrayList<Marker> markers;

    public MarkerLayer(MapView mapView) {
        super(mapView);
        markers = new CopyOnWriteArrayList<>();
    }

    @Override
    public void onFloorChanged() {
        hideMarkers();
        showMarkers();
    }

    @Override
    public void onBuildChanged() {
        clearLayer();
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    /**
     * 添加点
     */
    public void addMarker(Marker marker) {
        if (null != marker) {
            markers.add(marker);
            // The marker is stored even when not drawn, so showMarkers can draw it on a later
            // floor change.
            if (marker.getPoi().getBuildId().equals(mapView.buildId) && marker.getPoi().getFloor().equals(mapView.floor) && mapView.isLoadOver()) { // 本楼层的点进行显示
                mapView.drawMarker(marker);
            }
        }
    }

    public void addMarkers(List<Marker> markerList) {
        if (null == markerList) return;
        for (Marker marker : markerList) {
            markers.add(marker);
            if (marker.getPoi().getBuildId().equals(mapView.buildId) && marker.getPoi().getFloor().equals(mapView.floor) && mapView.isLoadOver()) {// 本楼层的点进行显示
                mapView.drawMarker(marker);
            }
        }
    }

    /**
     * Every stored entry equal to marker is erased from the map and dropped from the list, so
     * duplicates are each removed.
     */
    public synchronized void removeMarker(Marker marker) {
        for (Marker m : markers) {
            if (m.equals(marker)) {
                // 在地图上将此点删除掉
                mapView.removeMarker(marker);
                // 在队列中将此点清除掉
                markers.remove(m);
            }
        }
    }

    @Override
    public boolean isEmpty() {
        return (null == markers || markers.size() == 0);
    }

    /**
     * 清除图层
     */
    @Override
    public void clearLayer() {
        if (markers != null) {
            synchronized (lock) {
                // Each marker is erased from the map before the list empties; removing inside the
                // loop is allowed because the iterator reads a snapshot.
                for (Marker marker : markers) {
                    mapView.removeMarker(marker);
                    markers.remove(marker);
                }
                markers.clear();
            }
        }
    }

    /**
     * 隐藏全部Marker
     */
    private void hideMarkers() {
        if (markers != null) {
            synchronized (lock) {
                // Erases every stored marker from the map without touching the list, so
                // showMarkers can redraw them.
                Iterator iter = markers.iterator();
                while (iter.hasNext()) {
                    Marker marker = (Marker) iter.next();
                    mapView.removeMarker(marker);
                }
            }
        }
    }

    /**
     * 显示本楼层Marker
     */
    private void showMarkers() {
        if (markers != null) {
            synchronized (lock) {
                Iterator iter = markers.iterator();
                while (iter.hasNext()) {
                    Marker marker = (Marker) iter.next();
                    // Markers are matched against the view's buildId and floor fields, which
                    // MapLoader sets before the scene loads.
                    if (marker.getPoi().getBuildId().equals(mapView.buildId) && marker.getPoi().getFloor().equals(mapView.floor) && mapView.isLoadOver()) {
                        mapView.drawMarker(marker);
                    }
                }
            }
        }
    }
}
