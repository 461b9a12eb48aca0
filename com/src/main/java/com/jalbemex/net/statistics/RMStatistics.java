/*
 * Posts the fields of one event entity to the statistics endpoint; the reply parser returns null
 * and no listener is given.
 */
package com.jalbemex.net.statistics;

import com.jalbemex.net.RMHttp;
import com.jalbemex.net.statistics.entity.RQBaseEntity;

/**
 * 统计上报
 */
public class RMStatistics {

	/**
	 * 后台上报统计事件，不等待结果
	 */
	public static void statistics(RQBaseEntity entity) {
		// A null entity sends nothing.
		if (entity != null) {
			RMHttp.post("/statistics", RMHttp.body(entity.key, "userid", entity.userid, "event", entity.event,
					"buildid", entity.buildId, "floor", entity.floor), json -> null, null);
		}
	}
}
