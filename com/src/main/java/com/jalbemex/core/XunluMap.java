package com.jalbemex.core;

/**
 * SDK入口：应用在使用MapView之前调用一次 {@link #init(String, String, String)}
 */
public class XunluMap {

	private static final XunluMap INSTANCE = new XunluMap();

	/**
	 * volatile so values written by init on one thread are seen by readers on others.
	 */
	private volatile String apiKey;
	private volatile String userId;
	private volatile String serverUrl;

	private XunluMap() {
	}

	public static XunluMap getInstance() {
		return INSTANCE;
	}

	/**
	 * 初始化SDK
	 *
	 * @param apiKey    应用key
	 * @param userId    用户id（统计用）
	 * @param serverUrl 地图服务地址，如 http://host:port/
	 */
	public static void init(String apiKey, String userId, String serverUrl) {
		// May be called again; each call overwrites all three values, one write at a time.
		INSTANCE.apiKey = apiKey;
		INSTANCE.userId = userId;
		INSTANCE.serverUrl = serverUrl;
	}

	public String getApiKey() {
		return apiKey;
	}

	public String getUserId() {
		return userId;
	}

	/** 地图服务地址（网络层使用），未初始化时为null */
	public String getServerUrl() {
		return serverUrl;
	}
}
