/*
 * Corners used by CompassView and ScaleView to place their drawing.
 */
package com.jalbemex.frm.nmap.view;

/**
 * 地图控件（指南针、比例尺）所在的角
 */
public enum LayoutPosition {
	LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM
}
