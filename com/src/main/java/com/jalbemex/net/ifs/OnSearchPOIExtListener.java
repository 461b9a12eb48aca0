/*
 * Callback receiving a keyword search result as RMPOIExts, as RMSearchPoiUtil uses it.
 */
package com.jalbemex.net.ifs;

import com.jalbemex.core.model.RMPOIExts;

public interface OnSearchPOIExtListener {
	void onSearchPOI(RMPOIExts result);
}
