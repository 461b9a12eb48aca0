/*
 * Tests MapView's local POI searches and floor bounds on the F1 floor loaded by Maps.loaded. The
 * searches cover nearest POI, name, keyword and category matching, and distance-bounded lookups
 * around a point; the bounds tests check isInMapBound and the outline's extent. names turns each
 * result into its list of names, in result order, so the assertions check both what matches and
 * the order returned.
 */
package com.jalbemex.frm.nmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalbemex.common.model.POI;
import com.jalbemex.core.model.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Local POI search on the loaded floor (B001 F1: 星巴克, 麦当劳, 星光影院, 卫生间, plus 外框 and 地面). */
@RunWith(RobolectricTestRunner.class)
public class MapSearchTest {

	private static List<String> names(List<POI> pois) {
		List<String> names = new ArrayList<>();
		for (POI p : pois) {
			names.add(p.name);
		}
		return names;
	}

	@Test
	public void findersSearchTheLoadedFloor() throws Exception {
		MapView mv = Maps.loaded();
		// (26, 21) is nearest to the first POI, whose centre is (25, 20).
		POI starbucks = mv.findNestestPoi(26, 21);
		assertEquals("星巴克", starbucks.name);
		assertEquals(101, starbucks.poiNo);
		assertEquals("咖啡", starbucks.classname);
		assertEquals(25, starbucks.getX(), 1e-4); // centre = mean of the coords
		assertEquals(20, starbucks.getY(), 1e-4);
		assertEquals("B001", starbucks.getBuildId());
		assertEquals("F1", starbucks.getFloor());
		assertEquals(3, starbucks.getzTop(), 0);
		// The name filter is applied before choosing the nearest, so a partial match on "当" gives
		// 麦当劳 even though 星巴克 is closer.
		assertEquals("麦当劳", mv.findNestestPoi(26, 21, "当", false).name);
		assertEquals("卫生间", mv.findNestestPoi(190, 10, "卫生间", true).name);
		assertNull(mv.findNestestPoi(26, 21, "书店", false));
		// A map with nothing loaded has no POIs and returns null.
		assertNull(Maps.newMap().findNestestPoi(26, 21)); // nothing loaded

		assertEquals(Arrays.asList("星巴克", "星光影院"), names(mv.findPoisByName("星", false)));
		// With the exact flag, "星" matches no full name.
		assertEquals(Arrays.asList(), names(mv.findPoisByName("星", true)));
		// "%" works as a wildcard; several patterns each add their matches to one list.
		assertEquals(Arrays.asList("星巴克", "星光影院"), names(mv.findPoisByKeyWords("星%")));
		assertEquals(Arrays.asList("星光影院", "卫生间"), names(mv.findPoisByKeyWords("%院", "%间")));
		assertEquals(Arrays.asList("麦当劳"), names(mv.findPoisByKeyWords("%当%")));
		// Without "%" a pattern must match the whole name, so "地" alone finds nothing.
		assertEquals(Arrays.asList("地面"), names(mv.findPoisByKeyWords("地面", "地")));
		assertEquals(Arrays.asList("星巴克", "麦当劳"), names(mv.findPoisByCategory("%啡", "快%")));
		// Category patterns follow the same rule: "服务" matches as a whole category.
		assertEquals(Arrays.asList("星光影院", "卫生间"), names(mv.findPoisByCategory("%影%", "服务")));

		Location at = new Location(25, 20);
		assertEquals(Arrays.asList("星巴克"), names(mv.findAroundPOIByKeyWord("星%", 124, at))); // 星光影院 is 125.9 away
		assertEquals(Arrays.asList("星巴克", "星光影院"), names(mv.findAroundPOIByKeyWord("星%", 126, at)));
		// Within 45 of (25, 20), only 麦当劳 has category 快餐.
		assertEquals(Arrays.asList("麦当劳"), names(mv.findAroundPOIByCategory("快餐", 45, at)));
		// An empty category applies no filter, so every POI within 45 is returned.
		assertEquals(Arrays.asList("星巴克", "麦当劳"), names(mv.findAroundPOIByCategory("", 45, at)));
		// Within 1 of the floor's centre only the outline and ground shapes are found.
		assertEquals(Arrays.asList("外框", "地面"), names(mv.findAroundPOI(1, new Location(100, 50))));
		// With 45 as both bounds only a POI exactly 45 away matches, which 麦当劳 is.
		assertEquals(Arrays.asList("麦当劳"), names(mv.findPOIsInScope(45, 45, at))); // both bounds included
		// The count includes the outline and ground shapes as well as the four named POIs.
		assertEquals(6, mv.getAllPOIs().size());
	}

	@Test
	public void mapBoundIsTheFloorOutline() throws Exception {
		MapView mv = Maps.newMap();
		// A map with nothing loaded has no outline, so no point is in bounds.
		assertFalse(mv.isInMapBound(50, 50)); // nothing loaded
		mv = Maps.loaded();
		assertTrue(mv.isInMapBound(new Location(50, 50)));
		// (199, 99) lies just inside the 200 by 100 outline; the next two points fall outside it
		// on x and on y.
		assertTrue(mv.isInMapBound(new Location(199, 99)));
		assertFalse(mv.isInMapBound(new Location(250, 50)));
		assertFalse(mv.isInMapBound(new Location(50, 120)));
		assertEquals(0, mv.getBuildingMinX(), 0);
		assertEquals(200, mv.getBuildingMaxX(), 0);
		assertEquals(0, mv.getBuildingMinY(), 0);
		assertEquals(100, mv.getBuildingMaxY(), 0);
		// Length runs along x (200) and width along y (100).
		assertEquals(200, mv.getBuildLength(), 0);
		assertEquals(100, mv.getBuildWidth(), 0);
	}
}
