/*
 * RegionLayer passes the entered region's fence on entry; exit carries nothing.
 */
package com.jalbemex.frm.nmap.listener;

import com.jalbemex.common.model.Fence;

public interface RegionListener {
    /**
     * 进入围栏回调
     */
    public void onEnterRegion(Fence fence);

    /**
     * 退出围栏
     */
    public void onExitRegion();

}
