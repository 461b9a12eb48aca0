/*
 * Checks that a map view reports usage to the map service. Loading a floor of a new building posts
 * an app_open event, and loading another floor of the same building posts nothing. Removing the
 * view from its window posts app_close for the floor last shown. The service is stopped in
 * finally, so a failing assertion does not leave it running.
 */
package com.jalbemex.frm.nmap;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.jalbemex.net.stub.MapServiceStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Usage statistics reach the map service. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	@Test
	public void newBuildingSendsOpenAndDetachSendsClose() throws Exception {
		Maps.place("B001", "F1");
		Maps.place("B001", "F2");
		MapView mv = Maps.newMap();
		MapServiceStub service = MapService.start();
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			activity.setContentView(mv);
			mv.loadMap("B001", "F1");
			mv.loadMap("B001", "F2"); // same building: no event
			((ViewGroup) mv.getParent()).removeView(mv);
			// Waits until the service holds at least two events; the size check below then also
			// catches any extra event that arrived by then.
			MapService.await(() -> service.events().size() >= 2);
			List<JSONObject> events = service.events();
			assertEquals(2, events.size());
			// The open event carries F1, the first floor loaded; the close event carries F2, the
			// floor shown when the view was detached.
			assertEquals("{\"key\":\"key\",\"userid\":\"user\",\"event\":\"app_open\",\"buildid\":\"B001\",\"floor\":\"F1\"}",
					events.get(0).toString());
			assertEquals("{\"key\":\"key\",\"userid\":\"user\",\"event\":\"app_close\",\"buildid\":\"B001\",\"floor\":\"F2\"}",
					events.get(1).toString());
		} finally {
			service.stop();
		}
	}
}
