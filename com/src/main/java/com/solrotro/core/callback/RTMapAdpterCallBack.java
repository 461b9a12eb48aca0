/*
 * Java-side adapter that takes a handle from native init() and forwards each callback to the
 * RTMapView given at construction. Resource loading, render requests, loading progress, before-
 * and after-render notices and pickups go straight to the view. Text measuring and glyph pixels go
 * to the view's font creator.
 */
package com.solrotro.core.callback;

import com.solrotro.core.RTMapView;
import com.solrotro.core.define.RTMapModel;
import com.solrotro.core.define.RTMapState;

public class RTMapAdpterCallBack {

	private long nativeInstance = 0;

	public RTMapView mMapView = null;

	public native long init();

	public long getInstance() {
		return nativeInstance;
	}

	public long getMapInstance() {
		return mMapView.getMapInstance();
	}

	public RTMapAdpterCallBack(RTMapView _mapView) {
		// init() runs before mMapView is assigned, and its handle is kept in nativeInstance for
		// getInstance().
		nativeInstance = init();
		mMapView = _mapView;
	}

	public byte[] loadMapResource(String resName, int resType,
			boolean assetsOrExternals) {
		return mMapView.loadResByName(resName, resType, assetsOrExternals);
	}

	public byte[] getTextMouldPixels(String _text, float _fontSize) {
		// Every forwarder dereferences mMapView, so each one needs a non-null view.
		return mMapView.mFontCreator.getTextMouldPixels(_text, _fontSize);
	}

	public int[] getTextPixelLength(String _text, float _fontSize) {
		return mMapView.mFontCreator.getTextPixelLength(_text, _fontSize);
	}

	public void requestMapRender() {
		mMapView.requestMapRender();
	}

	public void onMapLoading(float process) {
		mMapView.onMapLoading(process);
	}

	public void onBeforeRender(RTMapState mapState) {
		mMapView.onBeforeRender(mapState);
	}

	public void onAfterRender(RTMapState mapState) {
		mMapView.onAfterRender(mapState);
	}

	public void onPickup(RTMapModel model) {
		mMapView.onPickup(model);

	}

}
