/*
 * Immutable fields of one statistics event, read by RMStatistics into a request body; key holds
 * the value passed as appKey.
 */
package com.jalbemex.net.statistics.entity;

/**
 * 统计事件
 */
public class RQBaseEntity {
	public final String userid;
	public final String key;
	public final String event;
	public final String buildId;
	public final String floor;

	public RQBaseEntity(String userid, String appKey, String event, String buildId, String floor) {
		this.userid = userid;
		this.key = appKey;
		this.event = event;
		this.buildId = buildId;
		this.floor = floor;
	}
}
