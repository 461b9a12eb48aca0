package com.jalbemex.frm.nmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.jalbemex.common.model.Fence;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.core.model.Location;
import com.jalbemex.core.utils.BitmapUtils;
import com.jalbemex.frm.nmap.entry.Region;
import com.jalbemex.frm.nmap.ifs.OnRegionHandledCallBack;
import com.solrotro.core.stub.MapEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My location and geofences: MapView location label and RegionLayer on the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapLocationTest {

	private final List<String> events = new ArrayList<>();

	static void fix(MapView mv, String floor, float x, float y) {
		mv.setMyCurrentLocation(new RMLocation(0, "B001", floor, x, y));
		// Runs queued work so the label update has reached the engine before the caller checks it.
		Maps.idle();
	}

	/** the location label, null if none; fails if there are several labels */
	private static MapEngine.Label label(MapView mv) {
		// Every engine label counts, so a test must not add other overlays while using this
		// helper.
		List<MapEngine.Label> all = new ArrayList<>(Maps.engine(mv).labels.values());
		assertTrue(all.size() < 2);
		return all.isEmpty() ? null : all.get(0);
	}

	private static void assertLabel(MapView mv, float x, float y, byte[] icon) {
		MapEngine.Label l = label(mv);
		assertEquals(x, l.x, 0);
		assertEquals(y, l.y, 0);
		assertArrayEquals(icon, l.icon);
	}

	private static final String NORMAL = "rtm_nmap_image_icon_loc_normal.png";

	private static byte[] pixels(Bitmap b) {
		// Raw pixel bytes in native order, so an asset bitmap and a label icon can be compared
		// byte for byte.
		ByteBuffer buf = ByteBuffer.allocate(b.getByteCount()).order(ByteOrder.nativeOrder());
		b.copyPixelsToBuffer(buf);
		return buf.array();
	}

	private static byte[] asset(String name) {
		return pixels(BitmapUtils.loadBitmapFromAsset(RuntimeEnvironment.getApplication(), name));
	}

	private static Fence fence(int id, int type, String build, String floor, float radius, float... xy) {
		Fence f = new Fence();
		f.id = id;
		f.type = type;
		f.buildid = build;
		f.floor = floor;
		f.radius = radius;
		f.points = new ArrayList<>();
		// Values are read as x, y pairs; an odd count throws when reading the missing y.
		for (int i = 0; i < xy.length; i += 2) {
			f.points.add(new Location(xy[i], xy[i + 1]));
		}
		return f;
	}

	/**
	 * Type 1 is a circle of radius 15 around (25, 20) on F1.
	 */
	private final Region circle = new Region(fence(1, 1, "B001", "F1", 15, 25, 20));
	/**
	 * Type 2 is a polygon, here the rectangle from (100, 60) to (140, 90) on F1.
	 */
	private final Region square = new Region(fence(3, 2, "B001", "F1", 0, 100, 60, 140, 60, 140, 90, 100, 90));
	/**
	 * Lies on F2, so it must not be drawn while F1 is shown.
	 */
	private final Region upstairs = new Region(fence(2, 2, "B001", "F2", 0, 10, 50, 80, 50, 80, 95, 10, 95));

	private RegionLayer regions(MapView mv) {
		RegionLayer layer = mv.getRegionLayer();
		layer.setOnRegionHandledCallBack(new OnRegionHandledCallBack() {
			public void onEnterRegion(Fence fence) { events.add("enter " + fence.id); }
			public void onExitRegion() { events.add("exit"); }
		});
		return layer;
	}

	@Test
	public void myLocationShowsLabelAtThePoint() throws Exception {
		MapView mv = Maps.loaded();
		fix(mv, "F1", 30, 40);
		assertLabel(mv, 30, 40, asset(NORMAL));
		fix(mv, "F1", 60, 50);
		assertLabel(mv, 60, 50, asset(NORMAL));
		assertEquals(60, mv.getCurrentLocation().getX(), 0);
		Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.GREEN);
		mv.setLocationIcon(icon);
		assertLabel(mv, 60, 50, pixels(icon));
	}

	@Test
	public void labelLeavesForOtherFloorBuildingErrorAndNull() throws Exception {
		MapView mv = Maps.loaded();
		fix(mv, "F2", 60, 50);
		// A location on another floor hides the label, but getCurrentLocation still keeps it.
		assertNull(label(mv));
		assertEquals("F2", mv.getCurrentLocation().getFloor());
		// Another building, an error code other than 0, and null each remove both the label and
		// the current location.
		RMLocation[] gone = {new RMLocation(0, "B002", "F1", 60, 50), new RMLocation(5, "B001", "F1", 60, 50), null};
		for (RMLocation loc : gone) {
			fix(mv, "F1", 60, 50);
			assertLabel(mv, 60, 50, asset(NORMAL));
			mv.setMyCurrentLocation(loc);
			assertNull(label(mv));
			assertNull(mv.getCurrentLocation());
		}
	}

	@Test
	public void locMarkerHiddenAndModeNeedsLocation() throws Exception {
		MapView mv = Maps.loaded();
		mv.setLocationMode(3);
		// Mode 3 is refused while there is no location fix and the mode stays at 2; after a fix
		// the same call is accepted.
		assertEquals(2, mv.getLocationMode());
		fix(mv, "F1", 30, 40);
		mv.setShowLocMarker(false);
		assertNull(label(mv));
		fix(mv, "F1", 35, 40);
		// While hidden, new fixes do not bring the label back; only setShowLocMarker(true) does.
		assertNull(label(mv));
		mv.setShowLocMarker(true);
		fix(mv, "F1", 40, 40);
		assertLabel(mv, 40, 40, asset(NORMAL));
		mv.setLocationMode(3);
		assertEquals(3, mv.getLocationMode());
	}

	@Test
	public void fencesGiveEnterAndExitAndRedIcon() throws Exception {
		MapView mv = Maps.loaded();
		RegionLayer layer = regions(mv);
		layer.addRegions(Arrays.asList(circle, square, upstairs));
		// Only the two F1 regions reach the engine; the F2 one is kept back.
		assertEquals(2, Maps.engine(mv).enclosures.size());
		fix(mv, "F1", 60, 50);
		// (30, 25) is √50 ≈ 7.07 from (25, 20), inside the radius of 15, so the circle is entered;
		// the earlier (60, 50) is outside both F1 regions and adds no event.
		fix(mv, "F1", 30, 25);
		assertEquals(Arrays.asList("enter 1"), events);
		assertLabel(mv, 30, 25, asset("rtm_nmap_image_icon_loc_red.png"));
		fix(mv, "F1", 60, 50);
		// Leaving the fence restores the normal icon.
		assertLabel(mv, 60, 50, asset(NORMAL));
		fix(mv, "F1", 120, 75);
		// (120, 75) lies in the rectangle, so an exit is reported before the new enter.
		assertEquals(Arrays.asList("enter 1", "exit", "enter 3"), events);
		assertLabel(mv, 120, 75, asset("rtm_nmap_image_icon_loc_red.png"));
	}

	@Test
	public void regionsRefusedDrawnAfterLoadRemovedHiddenCleared() throws Exception {
		MapView mv = Maps.newMap();
		RegionLayer layer = regions(mv);
		layer.addRegion(new Region(fence(4, 3, "B001", "F1", 15, 25, 20)));
		layer.addRegion(new Region(fence(5, 1, null, "F1", 15, 25, 20)));
		layer.addRegions(Arrays.asList(new Region(fence(6, 1, "B001", "", 15, 25, 20))));
		// Type 3, a null building and an empty floor are each refused, so nothing is stored.
		assertTrue(layer.isEmpty());
		layer.addRegions(Arrays.asList(circle, square, upstairs));
		MapEngine engine = Maps.engine(mv);
		// Valid regions are kept but not drawn while no floor is loaded.
		assertEquals(0, engine.enclosures.size());
		Maps.place("B001", "F1");
		mv.loadMap("B001", "F1");
		Maps.idle();
		assertEquals(2, engine.enclosures.size());
		layer.removeRegion(square);
		MapEngine.Enclosure e = engine.enclosures.values().iterator().next();
		assertEquals(1, engine.enclosures.size());
		// The remaining enclosure has radius 15, so the circle is what stays after the rectangle
		// is removed.
		assertEquals(15, e.radius, 0);
		layer.setShowRegion(false);
		// Hiding removes every enclosure from the engine, though the layer still holds the
		// regions.
		assertEquals(0, engine.enclosures.size());
		layer.addRegion(square);
		layer.addRegions(Arrays.asList(new Region(fence(7, 1, "B001", "F1", 5, 60, 20))));
		Maps.place("B001", "F2");
		mv.loadMap("B001", "F2");
		Maps.idle();
		mv.loadMap("B001", "F1");
		Maps.idle();
		assertEquals(0, engine.enclosures.size()); // hidden stays hidden
		layer.setShowRegion(true);
		// Showing again draws all F1 regions added meanwhile: circle, rectangle and fence 7.
		assertEquals(3, engine.enclosures.size());
		fix(mv, "F1", 30, 25);
		layer.clearLayer();
		// Clearing the layer while the location is inside the circle reports an exit.
		assertEquals(Arrays.asList("enter 1", "exit"), events);
		assertEquals(0, engine.enclosures.size());
		assertTrue(layer.isEmpty());
	}
}
