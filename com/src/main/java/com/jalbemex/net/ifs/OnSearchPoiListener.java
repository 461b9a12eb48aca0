/*
 * Callback receiving a category search result as RMPOIs, as RMSearchCatePoiUtil uses it.
 */
package com.jalbemex.net.ifs;

import com.jalbemex.core.model.RMPOIs;

public interface OnSearchPoiListener {
	void onSearchPoi(RMPOIs result);
}
