/*
 * Callback contract for map loading progress, map state changes, and picking a map model.
 */
package com.solrotro.core.bridge;

import com.solrotro.core.define.RTMapModel;
import com.solrotro.core.define.RTMapState;

public interface OnBrigdeCallBack {

	public void onMapLoaded(float loadProcess);

	public void onMapStatusChanged(RTMapState state);

	public void onPickUp(RTMapModel model);

}
