/*
 * Abstract map layer that registers itself with its MapView for change callbacks on construction;
 * subclasses define emptiness and clearing.
 */
package com.jalbemex.frm.nmap;

import com.jalbemex.frm.nmap.listener.MapChangeListener;

public abstract class BaseLayer implements MapChangeListener {

    protected MapView mapView;

    protected BaseLayer(MapView mapView) {
        this.mapView = mapView;
        this.mapView.addOnFloorChangedListener(this);
    }

    public abstract boolean isEmpty();

    public abstract void clearLayer();
}
