/*
 * Callbacks for floor, building and location changes, implemented by every map layer.
 */
package com.jalbemex.frm.nmap.listener;

import com.jalbemex.core.model.Location;

public interface MapChangeListener {
	void onFloorChanged();
	void onBuildChanged();
	void onLocationChanged(Location location);
}
