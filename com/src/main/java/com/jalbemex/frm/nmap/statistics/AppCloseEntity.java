/*
 * Statistics entity that passes its arguments to RQBaseEntity with the fixed event name
 * "app_close".
 */
package com.jalbemex.frm.nmap.statistics;

import com.jalbemex.net.statistics.entity.RQBaseEntity;

public class AppCloseEntity extends RQBaseEntity {
	public AppCloseEntity(String userid, String appKey, String build_id, String floor) {
		super(userid, appKey, "app_close", build_id, floor);
	}
}
