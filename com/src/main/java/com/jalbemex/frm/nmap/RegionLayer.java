/*
 * Stores fence regions, draws those on the current building and floor while display is on, and
 * tracks which region a reported location lies in. updateRegionState compares the location with
 * the remembered region. It fires exit and enter events to both the OnRegionHandledCallBack and
 * the RegionListener, each null-checked. Drawing follows floor changes and the showRegion flag; a
 * building change does nothing here, so stored regions are kept. Clearing the layer also ends any
 * current membership with an exit event.
 */
package com.jalbemex.frm.nmap;

import android.text.TextUtils;

import com.jalbemex.common.model.RMLocation;
import com.jalbemex.core.model.Location;
import com.jalbemex.frm.nmap.entry.Region;
import com.jalbemex.frm.nmap.ifs.OnRegionHandledCallBack;
import com.jalbemex.frm.nmap.listener.RegionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RegionLayer extends BaseLayer {

    private static final Object lock = new Object();

    private CopyOnWriteArrayList<Region> regions;

    /**
     * Gates drawing only; hidden regions stay stored and still count in updateRegionState.
     */
    private boolean showRegion = true;

    private OnRegionHandledCallBack callBack;
    private RegionListener regionListener;

    RegionLayer(MapView mapView) {
        super(mapView);
        regions = new CopyOnWriteArrayList<>();
    }

    @Override
    public void onFloorChanged() {
        hideRegions();
        showRegions();
    }

    @Override
    public void onBuildChanged() {
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    /**
     * 添加电子围栏
     */
    public void addRegion(Region region) {
        // Regions without building or floor, or whose fence type is 3, are never stored, so they
        // are neither drawn nor tested against locations.
        if (null == region
                || TextUtils.isEmpty(region.getBuildid())
                || TextUtils.isEmpty(region.getFloor())
                ||region.getFence().getType() == 3) {
            return;
        }
        regions.add(region);
        // Drawn at once only on the current building and floor, with the map loaded and display
        // on; otherwise a later floor change or setShowRegion(true) draws it.
        if (!TextUtils.isEmpty(region.getBuildid()) && region.getBuildid().equals(mapView.getCurrentBuildId())
                && !TextUtils.isEmpty(region.getFloor())
                && region.getFloor().equals(mapView.floor)
                && mapView.isLoadOver() && showRegion) {// 本楼层的围栏进行显示
            mapView.drawRegion(region);
        }
    }

    /**
     * 批量添加电子围栏
     */
    public void addRegions(List<Region> regionList) {
        if (null == regionList) return;
        for (Region region : regionList) {
            if (TextUtils.isEmpty(region.getBuildid())
                    || TextUtils.isEmpty(region.getFloor())
                    ||region.getFence().getType() == 3) {
                continue;
            }
            regions.add(region);
            if (region.getBuildid().equals(mapView.getCurrentBuildId())
                    && region.getFloor().equals(mapView.floor)
                    && mapView.isLoadOver() && showRegion) {
                // 本楼层的围栏进行显示
                mapView.drawRegion(region);
            }
        }
    }

    /**
     * 删除
     */
    public synchronized void removeRegion(Region region) {
        // Each stored entry equal to region is erased from the map and the list; the snapshot
        // iterator allows removal during the loop.
        for (Region r : regions) {
            if (r.equals(region)) {
                // 在地图上将此围栏删除掉
                mapView.removeRegion(r);
                // 将队列中保存的电子围栏也删除
                regions.remove(r);
            }
        }
    }

    public boolean isShowRegion() {
        return showRegion;
    }

    /**
     * @param showRegion true|显示电子围栏 false|隐藏电子围栏
     */
    public void setShowRegion(boolean showRegion) {
        // Acts only when the value changes: true redraws the current floor's regions, false erases
        // all from the map but keeps them stored.
        if (this.showRegion != showRegion) {
            this.showRegion = showRegion;
            if (!showRegion) {
                this.hideRegions();
            } else {
                this.showRegions();
            }
        }
    }

    /**
     * 是否为空图层
     */
    @Override
    public boolean isEmpty() {
        return (null == regions || regions.size() == 0);
    }

    @Override
    public void clearLayer() {
        if (regions != null) {
            synchronized (lock) {
                for (Region re : regions) {
                    mapView.removeRegion(re);
                    regions.remove(re);
                }
                regions.clear();
            }
        }
        // Exit fires only if a region had been entered, after the map and list are emptied.
        if (inRegion) { // 清除围栏后视为退出围栏
            inRegion = false;
            currentRegion = null;
            if (callBack != null) {
                callBack.onExitRegion();
            }
            if (regionListener != null) regionListener.onExitRegion();
        }
    }

    /**
     * 隐藏所有电子围栏
     */
    private void hideRegions() {
        if (regions != null) {
            synchronized (lock) {
                for (Region region : regions) {
                    mapView.removeRegion(region);
                }
            }
        }
    }

    /**
     * 显示当前楼层电子围栏
     */
    private void showRegions() {
        if (regions != null) {
            synchronized (lock) {
                for (Region region : regions) {
                    if (region.getBuildid().equals(mapView.getCurrentBuildId())
                            && region.getFloor().equals(mapView.floor)
                            && mapView.isLoadOver() && showRegion) {
                        mapView.drawRegion(region);
                    }
                }
            }
        }
    }

    public void setOnRegionHandledCallBack(OnRegionHandledCallBack callBack) {
        this.callBack = callBack;
    }

    void setRegionListener(RegionListener listener){
        this.regionListener = listener;
    }

    /*
     * regionstate
     */
    private boolean inRegion = false;
    private Region currentRegion = null;

    void updateRegionState(RMLocation rmLocation) {
        // 判定是否曾经进入围栏
        if (inRegion) {// 曾经在围栏内
            if (currentRegion != null) {
                // Leaving the remembered region's building or floor ends membership before the
                // containment test. Moving from region A on floor 1 to region B on floor 2 fires
                // exit here, then enter for B below.
                if (!currentRegion.getBuildid().equals(rmLocation.getBuildID()) || !currentRegion.getFloor().equals(rmLocation.getFloor())) {
                    inRegion = false;
                    currentRegion = null;
                    if (callBack != null) callBack.onExitRegion();
                    if (regionListener != null) regionListener.onExitRegion();
                }
            } else { // 理论上不会走进来;
                inRegion = false;
                if (callBack != null) callBack.onExitRegion();
                if (regionListener != null) regionListener.onExitRegion();
            }
        }
        // 在围栏内部？
        Region region = this.isInRegions(rmLocation);
        // Runs on every update, so a location still inside the same region fires nothing.
        if (region != null) { // 在围栏内部
            if (!inRegion) { // 之前没进入过围栏
                inRegion = true;
                currentRegion = region;
                if (callBack != null) callBack.onEnterRegion(currentRegion.getFence());
                if (regionListener != null) regionListener.onEnterRegion(currentRegion.getFence());
            } else { // 曾经进入过围栏
                // currentRegion is non-null here, since the first block either keeps a region set
                // or resets inRegion. Going straight from region A to region B on one floor fires
                // onExitRegion, then onEnterRegion with B's fence.
                if (!currentRegion.equals(region)) { // 不是同一个围栏：退出旧围栏，进入新围栏
                    currentRegion = region;
                    if (callBack != null) callBack.onExitRegion();
                    if (regionListener != null) regionListener.onExitRegion();
                    if (callBack != null) callBack.onEnterRegion(currentRegion.getFence());
                    if (regionListener != null) regionListener.onEnterRegion(currentRegion.getFence());
                }
            }
        } else {
            // Outside every region, exit fires once; later calls fire nothing while inRegion stays
            // false.
            if (inRegion) {
                inRegion = false;
                currentRegion = null;
                if (callBack != null) callBack.onExitRegion();
                if (regionListener != null) regionListener.onExitRegion();
            }
        }
    }

    /**
     * 是否在电子围栏内
     */
    public Region isInRegions(RMLocation rmLocation) {
        // Regions are checked in insertion order and the first containing match wins, so of two
        // overlapping regions the earlier-added one is returned. Only regions on the location's
        // building and floor reach the geometry test.
        for (Region region : regions) {
            if (region.getBuildid().equals(rmLocation.getBuildID()) && region.getFloor().equals(rmLocation.getFloor())) {
                if (mapView.isLocationInRegion(new Location(rmLocation.getX(), rmLocation.getY()), region)) {
                    return region;
                }
            }
        }
        return null;
    }
}
