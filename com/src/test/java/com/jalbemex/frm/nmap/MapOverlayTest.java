package com.jalbemex.frm.nmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;

import com.jalbemex.common.model.Fence;
import com.jalbemex.common.model.POI;
import com.jalbemex.core.model.Location;
import com.jalbemex.core.view.AirView;
import com.jalbemex.frm.nmap.entry.Marker;
import com.jalbemex.frm.nmap.entry.Path;
import com.jalbemex.frm.nmap.entry.Region;
import com.solrotro.core.define.RTMapPointF;
import com.solrotro.core.stub.MapEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Overlays: markers, paths, regions, pop-up views. */
@RunWith(RobolectricTestRunner.class)
public class MapOverlayTest {

	private static Marker marker(String floor, String key, float x, float y) {
		return new Marker(new POI("B001", floor, 1, key, x, y, 1, ""), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), key);
	}

	private static List<String> shown(MapView mv) {
		List<String> keys = new ArrayList<>();
		for (MapEngine.Label l : Maps.engine(mv).labels.values()) {
			keys.add(l.key);
		}
		return keys;
	}

	@Test
	public void markersPathsAndRegionsReachTheMap() throws Exception {
		MapView mv = Maps.loaded();
		MapEngine e = Maps.engine(mv);
		Marker m = marker("F1", "m", 25, 20);
		mv.drawMarker(m);
		mv.setMarkerPosition(m, new Location(70, 20), 0);
		mv.setMarkerRotate(m, 45, 0);
		MapEngine.Label l = e.labels.values().iterator().next();
		// Position and rotation updates change the same engine label rather than adding a new one.
		assertEquals(Arrays.asList(70f, 20f, 45f), Arrays.asList(l.x, l.y, l.rotation));
		mv.removeMarker(m);
		assertTrue(e.labels.isEmpty());

		Path path = new Path(Arrays.asList(new Location(10, 10), new Location(50, 10), new Location(50, 40)), Color.RED, 6f);
		mv.drawPath(path);
		MapEngine.Line line = e.lines.values().iterator().next();
		assertEquals(3, line.points.length);
		// Color.RED becomes RGBA components on a 0..255 scale.
		assertEquals(Arrays.asList(255f, 0f, 0f, 255f), Arrays.asList(line.rgba[0], line.rgba[1], line.rgba[2], line.rgba[3]));
		mv.removePath(path);
		assertTrue(e.lines.isEmpty());

		// Circle of radius 10 around (50, 50).
		Region circle = new Region(fence(1, 10, new Location(50, 50)));
		// Triangle with corners (100, 0), (200, 0) and (100, 100).
		Region polygon = new Region(fence(2, 0, new Location(100, 0), new Location(200, 0), new Location(100, 100)));
		mv.drawRegion(circle);
		mv.drawRegion(polygon);
		assertEquals(2, e.enclosures.size());
		// (56, 58) is exactly 10 from the centre, so a point on the circle's edge counts as
		// inside.
		assertTrue(mv.isLocationInRegion(new Location(56, 58), circle));
		assertFalse(mv.isLocationInRegion(new Location(58, 58), circle)); // 11.3 from the centre
		assertTrue(mv.isLocationInRegion(new Location(120, 20), polygon));
		assertFalse(mv.isLocationInRegion(new Location(180, 80), polygon)); // beyond the diagonal
		mv.removeRegion(circle);
		assertEquals(1, e.enclosures.size());
		// Once removed, the region contains no point, not even its own centre.
		assertFalse(mv.isLocationInRegion(new Location(50, 50), circle));
	}

	@Test
	public void markersWithoutAnArgbBitmapAreNotDrawnAndPathsHaveOwnIds() throws Exception {
		MapView mv = Maps.loaded();
		POI poi = new POI("B001", "F1", 1, "m", 25, 20, 1, "");
		Bitmap rgb565 = Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565);
		// A null bitmap, an RGB_565 bitmap and a null second bitmap are each refused, so no label
		// reaches the engine.
		mv.drawMarker(new Marker(poi, null));
		mv.drawMarker(new Marker(poi, rgb565));
		// The cast picks the constructor that takes a second bitmap.
		mv.drawMarker(new Marker(poi, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), (Bitmap) null));
		assertTrue(Maps.engine(mv).labels.isEmpty());
		Marker m = marker("F1", "m", 25, 20);
		mv.drawMarker(m);
		mv.mapView.setOverlayLabelImage(m.getRtMapLabel(), null, "none", new RTMapPointF(0.5f, 0f), 0);
		// Replacing the image with null or with an RGB_565 bitmap is ignored, so only the original
		// label "m" remains.
		mv.mapView.setOverlayLabelImage(m.getRtMapLabel(), rgb565, "rgb", new RTMapPointF(0.5f, 0f), 0);
		assertEquals(Arrays.asList("m"), shown(mv));

		Set<Integer> ids = new HashSet<>();
		for (int i = 0; i < 5; i++) {
			ids.add(new Path(Arrays.asList(new Location(0, 0), new Location(5, 5)), 1f).getId());
		}
		// Five paths built the same way get five different ids.
		assertEquals(5, ids.size());
	}

	private static Fence fence(int type, float radius, Location... points) {
		Fence f = new Fence();
		f.type = type;
		f.radius = radius;
		f.points = Arrays.asList(points);
		return f;
	}

	@Test
	public void markerLayerShowsTheCurrentFloorsMarkers() throws Exception {
		Maps.place("B001", "F1");
		Maps.place("B001", "F2");
		MapView mv = Maps.newMap();
		MarkerLayer layer = new MarkerLayer(mv);
		layer.addMarkers(Arrays.asList(marker("F1", "a", 25, 20), marker("F2", "b", 40, 35)));
		// Markers added before any floor is loaded are held but not shown.
		assertEquals(Arrays.asList(), shown(mv)); // nothing loaded yet
		mv.loadMap("B001", "F1");
		Maps.idle();
		assertEquals(Arrays.asList("a"), shown(mv));
		layer.addMarker(marker("F1", "c", 70, 20));
		// A marker added for the shown floor appears at once.
		assertEquals(Arrays.asList("a", "c"), shown(mv));
		mv.loadMap("B001", "F2");
		Maps.idle();
		assertEquals(Arrays.asList("b"), shown(mv));
		mv.loadMap("B002", "F1");
		Maps.idle();
		// Moving to another building shows no markers and leaves the layer empty.
		assertEquals(Arrays.asList(), shown(mv));
		assertTrue(layer.isEmpty());
	}

	@Test
	public void popViewsSitOverTheirPoiAndOtherViewsAreRefused() throws Exception {
		MapView mv = Maps.loaded();
		int children = mv.getChildCount();
		mv.addView(new View(RuntimeEnvironment.getApplication()));
		// A plain View is refused by addView, so the child count does not change.
		assertEquals(children, mv.getChildCount());
		POI poi = mv.findNestestPoi(150, 35);
		AirView air = new AirView(RuntimeEnvironment.getApplication(), poi);
		air.setMinimumWidth(100);
		air.setMinimumHeight(40);
		mv.addPopView(air);
		mv.setRoll(20);
		Maps.idle();
		Maps.layout(mv);
		PointF at = mv.toScreenCoordinate(poi.getX(), poi.getY());
		assertEquals(1, mv.getAirViewCount());
		// With width 100 the pop-up is centred on the POI's screen x: its left edge is 50 to the
		// left.
		assertEquals((int) (at.x - 50), air.getLeft());
		assertEquals((int) (at.y - 60), air.getTop());
		// Its bottom sits on the POI's screen point and its top is 60 above it.
		assertEquals((int) at.y, air.getBottom());
		mv.loadMap("B001", "F1"); // same floor: nothing loads, pop-ups go
		assertEquals(children, mv.getChildCount());
	}
}
