/*
 * Callback that receives the RMGeoFences result of a geofence fetch.
 */
package com.jalbemex.net.ifs;

import com.jalbemex.core.model.RMGeoFences;

public interface OnGeoFencesFetchedListener {
	void onGeoFencesFetched(RMGeoFences result);
}
