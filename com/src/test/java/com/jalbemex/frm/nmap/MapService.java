package com.jalbemex.frm.nmap;

import static org.junit.Assert.assertTrue;

import com.jalbemex.core.XunluMap;
import com.jalbemex.net.stub.MapServiceStub;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Test fixture: the map-service stand-in with XunluMap pointing at it; waiting for net results. */
final class MapService {

	static MapServiceStub start() throws IOException {
		MapServiceStub service = MapServiceStub.start();
		// Points XunluMap at the stub's URL, so net calls in a test reach the stub.
		XunluMap.init("key", "user", service.baseUrl());
		return service;
	}

	/** Waits (at most 10 s) until done, idling the main looper where net results arrive. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// 500 rounds of 20 ms give the 10 s limit.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			Maps.idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
