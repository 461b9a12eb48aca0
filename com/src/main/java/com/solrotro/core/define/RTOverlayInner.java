/*
 * Base class of overlays, storing one long pointer value, initially zero.
 */
package com.solrotro.core.define;

public class RTOverlayInner {
	public long mInnerPtr = 0;

	public void setInnerPtr(long ptr) {
		mInnerPtr = ptr;
	}

	public long getInnerPtr() {
		return mInnerPtr;
	}
}
