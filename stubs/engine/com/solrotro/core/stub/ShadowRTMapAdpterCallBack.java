package com.solrotro.core.stub;

import com.solrotro.core.callback.RTMapAdpterCallBack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native map engine library rtmap-lib: Robolectric shadow of the native
 * {@link RTMapAdpterCallBack#init()}. It registers the adapter under a new handle, which
 * RTMapRenderer passes to nativeInit as {@code resource}; the engine stand-in ({@link MapEngine})
 * finds the adapter there and calls it back.
 */
@Implements(value = RTMapAdpterCallBack.class, isInAndroidSdk = false)
public class ShadowRTMapAdpterCallBack {

	private static final AtomicLong NEXT = new AtomicLong(1);
	private static final Map<Long, RTMapAdpterCallBack> CALLBACKS = new ConcurrentHashMap<>();

	@RealObject
	private RTMapAdpterCallBack realObject;

	@Implementation
	protected long init() {
		long handle = NEXT.getAndIncrement();
		CALLBACKS.put(handle, realObject);
		return handle;
	}

	/** @return the adapter registered under the handle, or null */
	static RTMapAdpterCallBack find(long handle) {
		return CALLBACKS.get(handle);
	}

	@Resetter
	public static void reset() {
		CALLBACKS.clear();
	}
}
