/*
 * Frame layout tied to one POI, fixed at construction, which the map reads back through getPoi.
 */
package com.jalbemex.core.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.jalbemex.common.model.POI;

/**
 * 地图上的弹出气泡，MapView把它摆在所属POI的上方
 */
public class AirView extends FrameLayout {

	private final POI poi;

	public AirView(Context context, POI poi) {
		super(context);
		this.poi = poi;
	}

	public POI getPoi() {
		return poi;
	}
}
