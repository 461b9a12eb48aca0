/*
 * Asks MapView for building, floor, fence, POI and category information and checks what comes back
 * from MapServiceStub. MapService.start() runs after Maps.loaded() or Maps.newMap() because those
 * call XunluMap.init with no base URL, and the later init points the queries at the running
 * service. Each query's callback stores its result under its own name, and MapService.await polls
 * until the expected number of results, nulls included, has arrived.
 */
package com.jalbemex.frm.nmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalbemex.common.model.BuildingInfo;
import com.jalbemex.common.model.Fence;
import com.jalbemex.common.model.Floor;
import com.jalbemex.common.model.POI;
import com.jalbemex.common.model.POIExt;
import com.jalbemex.common.utils.RMD5Util;
import com.jalbemex.common.utils.RMFileUtil;
import com.jalbemex.core.model.CateInfo;
import com.jalbemex.frm.nmap.ifs.OnInfoFetchedCallBack;
import com.jalbemex.net.stub.MapServiceStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Online information about the loaded building from the map service. */
@RunWith(RobolectricTestRunner.class)
public class OnlineInfoTest {

	private MapServiceStub service;
	/**
	 * Results keyed by callback name; HashMap keeps null values, so a query answered with null
	 * still counts in size() and containsKey.
	 */
	private final Map<String, Object> got = new HashMap<>();

	@After
	public void stop() {
		service.stop();
	}

	private <T> OnInfoFetchedCallBack<T> into(String name) {
		return result -> got.put(name, result);
	}

	/**
	 * Unchecked cast to the caller's target type; a mismatch surfaces as ClassCastException at the
	 * assignment.
	 */
	@SuppressWarnings("unchecked")
	private <T> T got(String name) {
		return (T) got.get(name);
	}

	@Test
	public void deliversTheServiceData() throws Exception {
		MapView mv = Maps.loaded();
		service = MapService.start();
		mv.getBuildingInfo(into("build"));
		mv.getFloorInfo(into("floor"));
		mv.getGeoFencesInfo(into("fences"));
		mv.getPOIsFromThisBuilding(null, "星", 1, 5, into("keyword"));
		mv.getPOIsFromThisBuilding("F2", "星", 1, 5, into("keywordF2"));
		mv.getPOIsFromThisBuilding(null, new String[]{"C01", "C02"}, 2, 3, into("category"));
		mv.getPOICategroy(into("cates"));
		// There are seven distinct names, so a size of 7 means every callback has fired.
		MapService.await(() -> got.size() == 7);

		BuildingInfo build = got("build");
		assertEquals(Arrays.asList("B001", "示例购物中心", Arrays.asList("F1", "F2")),
				Arrays.asList(build.buildId, build.name, build.floors));
		Floor floor = got("floor");
		assertEquals("F1 一层 2", floor.floor + " " + floor.name + " " + floor.version);
		List<Fence> fences = got("fences");
		assertEquals(2, fences.size());
		Fence circle = fences.get(0), polygon = fences.get(1);
		assertEquals("1 F1 2 F2", circle.getType() + " " + circle.getFloor() + " " + polygon.getType() + " " + polygon.getFloor());
		assertTrue(circle.isInFence(35, 30) && !circle.isInFence(45, 20));
		assertTrue(polygon.isInFence(40, 35) && !polygon.isInFence(70, 35));
		List<POIExt> keyword = got("keyword");
		assertEquals("星巴克 F1,星光影院 F1", keyword.stream().map(p -> p.name + " " + p.floor).collect(Collectors.joining(",")));
		// A keyword search on F2 yields an empty list rather than null.
		assertTrue(this.<List<POIExt>>got("keywordF2").isEmpty());
		// C01 and C02 in the service's order: 星巴克, 麦当劳, 肯德基, 咖啡小站 -> page 2 of 3
		List<POI> category = got("category");
		// Page 2 with a page size of 3 holds only the fourth match.
		assertEquals(1, category.size());
		assertEquals("咖啡小站 F2 140.0 30.0", category.get(0).name + " " + category.get(0).getFloor() + " "
				+ category.get(0).getX() + " " + category.get(0).getY());
		List<CateInfo> cates = got("cates");
		assertEquals("C01 咖啡", cates.get(0).id + " " + cates.get(0).name);
		assertEquals(4, cates.size());
	}

	@Test
	public void unknownBuildingOrNoServiceGivesNull() throws Exception {
		// Copies B001's F1 data under X001's cache name, so the floor loads from the cache while
		// the service has no such building.
		String file = RMFileUtil.getMapDataDir() + RMD5Util.md5("X001_F1.imap");
		Paths.get(file).getParent().toFile().mkdirs();
		Files.copy(Paths.get(System.getProperty("stubs.data"), "B001_F1.json"), Paths.get(file));
		MapView mv = Maps.newMap();
		mv.loadMap("X001", "F1");
		Maps.idle();
		service = MapService.start();
		mv.getBuildingInfo(into("build"));
		mv.getPOIsFromThisBuilding(null, new String[]{"C01"}, 1, 10, into("category"));
		MapService.await(() -> got.size() == 2);
		assertNull(got("build"));
		assertNull(got("category"));

		// With the service stopped, the callback still fires with null, so the wait checks
		// containsKey rather than the value.
		service.stop();
		mv.getFloorInfo(into("floor"));
		MapService.await(() -> got.containsKey("floor"));
		assertNull(got("floor"));
	}
}
