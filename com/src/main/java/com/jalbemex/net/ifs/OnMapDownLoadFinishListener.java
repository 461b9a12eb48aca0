/*
 * Callback pair for a floor map download: one for success, one with an error text.
 */
package com.jalbemex.net.ifs;

public interface OnMapDownLoadFinishListener {
	/** 楼层地图文件已写好（或本地已是最新） */
	void OnMapDownLoadFinish();

	void OnMapDownLoadError(String error);
}
