/*
 * Downloads one floor's map file into the cache. The network-thread mapping returns an error
 * message or null, and the main-thread callback picks OnMapDownLoadError or OnMapDownLoadFinish
 * from that.
 */
package com.jalbemex.net;

import android.util.Base64;

import com.jalbemex.common.utils.RMD5Util;
import com.jalbemex.common.utils.RMFileUtil;
import com.jalbemex.net.ifs.OnMapDownLoadFinishListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 楼层地图文件下载
 */
public class RMDownLoadMapUtil {

	/**
	 * 异步下载楼层地图文件到 RMFileUtil.getMapDataDir() + md5(buildId_floor.imap)。
	 * 服务端没有比 version 更新的版本时不写文件。
	 *
	 * @param version  本地文件版本，-1 = 本地没有
	 * @param listener 可为null；写完（或无需更新）后在主线程回调 OnMapDownLoadFinish，失败回调 OnMapDownLoadError
	 */
	public static void downLoadMap(String apiKey, final String buildId, final String floor, int version,
			final OnMapDownLoadFinishListener listener) {
		RMHttp.post("/map/download", RMHttp.body(apiKey, "buildid", buildId, "floor", floor, "version", version), json -> {
			if (RMHttp.code(json) != 0) {
				return json.optString("error_msg", "download failed");
			}
			// No data means the server has nothing newer; that case still ends in
			// OnMapDownLoadFinish.
			String data = json.optString("data", null);
			if (data != null) {
				File file = new File(RMFileUtil.getMapDataDir() + RMD5Util.md5(buildId + "_" + floor + ".imap"));
				File dir = file.getParentFile();
				if (!dir.isDirectory() && !dir.mkdirs()) {
					// Thrown IOExceptions reach RMHttp.post, which remaps them to error_code -1
					// and so to OnMapDownLoadError.
					throw new IOException("cannot create " + dir);
				}
				// Writing to a .part file and then renaming keeps a failed write from leaving a
				// partial file under the final name.
				File tmp = new File(dir, file.getName() + ".part");
				try (FileOutputStream out = new FileOutputStream(tmp)) {
					out.write(Base64.decode(data, Base64.DEFAULT));
				}
				if (!tmp.renameTo(file)) {
					throw new IOException("cannot write " + file);
				}
			}
			return null;
		}, listener == null ? null : error -> {
			if (error == null) {
				listener.OnMapDownLoadFinish();
			} else {
				listener.OnMapDownLoadError(error);
			}
		});
	}
}
