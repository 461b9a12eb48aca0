/*
 * Starts MapServiceStub and launches ExampleActivity with the service's base URL as its server
 * extra. It pumps the main looper until the activity holds a route or an error, then asserts no
 * error and a route. It prints the loaded floor, the found shop, its marker and each route node.
 * The service is stopped in finally whatever the outcome.
 */
package com.jalbemex.example;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jalbemex.frm.nmap.entry.RouteNode;
import com.jalbemex.net.stub.MapServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the example app against the map-service stand-in and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		MapServiceStub service = MapServiceStub.start();
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
					.putExtra(ExampleActivity.EXTRA_SERVER, service.baseUrl());
			ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
			// Runs up to 500 rounds of 20 ms, about 10 seconds; the sleep gives time to work off
			// the main thread, and idle runs whatever was posted back to it.
			for (int i = 0; i < 500 && app.routeNodes == null && app.error == null; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// The error is checked first, so a failed load or plan fails with its message rather
			// than with only a missing route.
			assertNull(app.error);
			assertNotNull(app.routeNodes);
			System.out.println("map service: " + service.baseUrl());
			System.out.println("loaded floor: " + app.mapView.getCurrentBuildId() + " " + app.mapView.getCurrentFloor());
			// shop is set whenever a route exists, because the route is planned only after a shop
			// was found.
			System.out.println("search \"星巴克\": poi " + app.shop.poiNo + " " + app.shop.name + " at (" + app.shop.getX()
					+ ", " + app.shop.getY() + ")");
			System.out.println("marker: id " + app.marker.getId() + " on " + app.shop.name);
			System.out.println("route to 肯德基 (F2): " + app.routeKm + " km");
			for (RouteNode node : app.routeNodes) {
				System.out.println("  " + node.getFloor() + " action " + node.getAction() + ": " + node.getDescription()
						+ " (" + node.getDistance() + " km)");
			}
		} finally {
			service.stop();
		}
	}
}
