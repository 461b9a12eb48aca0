package com.jalbemex.frm.nmap.listener;

import com.jalbemex.core.model.Location;

/**
 * 地图回调接口
 */
public interface LocationListener {

    /**
     * 定位回调
     */
    public void onLocationUpdate(Location location);
}
