/*
 * Statistics entity that passes its arguments to RQBaseEntity with the fixed event name
 * "app_open".
 */
package com.jalbemex.frm.nmap.statistics;

import com.jalbemex.net.statistics.entity.RQBaseEntity;

public class AppOpenEntity extends RQBaseEntity {
    public AppOpenEntity(String userid, String appKey, String build_id, String floor) {
        super(userid, appKey, "app_open", build_id, floor);
    }
}
