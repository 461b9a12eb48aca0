/*
 * Map cache directory on external storage; callers append a file name directly.
 */
package com.jalbemex.common.utils;

import android.os.Environment;

public class RMFileUtil {

	/**
	 * 地图数据缓存目录，以"/"结尾
	 */
	public static String getMapDataDir() {
		return Environment.getExternalStorageDirectory().getPath() + "/rtmap/mdata/";
	}
}
