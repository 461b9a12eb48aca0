/*
 * Tests MapView.loadMap on floors already placed in the cache by Maps.place, and the floor and
 * building listeners. The helper record routes load callbacks and MapChangeListener calls into one
 * events list, so their relative order is checked, and returns the listener so it can be removed.
 * Further tests cover an unreadable floor file, detaching and reattaching the view inside an
 * activity, and a view built from compiled XML attributes that asks for a surface. useSurface
 * writes that compiled XML with Robolectric's resource writers and opens it through the hidden
 * XmlBlock class to get a parser positioned on the element.
 */
package com.jalbemex.frm.nmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.jalbemex.core.model.Location;
import com.jalbemex.frm.nmap.ifs.OnMapLoadCallBack;
import com.jalbemex.frm.nmap.listener.MapChangeListener;
import com.solrotro.core.surface.RTMSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.res.android.ResourceTypes;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Loading a cached floor; floor/building listeners. */
@RunWith(RobolectricTestRunner.class)
public class MapLoadTest {

	private final List<String> events = new ArrayList<>();

	/**
	 * Both the load callback and the floor listener write into the same list, so the test sees
	 * whether floor events come before or after load events.
	 */
	private MapChangeListener record(MapView mv) {
		mv.setOnMapLoadCallBack(new OnMapLoadCallBack() {
			public void onMapLoadBegin() { events.add("begin"); }
			// Progress is truncated to an int before it is recorded.
			public void onMapLoaded(float progress) { events.add("" + (int) progress); }
			public void onMapLoadOver() { events.add("over"); }
			public void onMapLoadError(String errorMsg) { events.add("error " + errorMsg); }
		});
		MapChangeListener l = new MapChangeListener() {
			public void onFloorChanged() { events.add("floor " + mv.getCurrentFloor()); }
			public void onBuildChanged() { events.add("build"); }
			public void onLocationChanged(Location location) { }
		};
		mv.addOnFloorChangedListener(l);
		return l;
	}

	@Test
	public void loadsCachedFloor() throws Exception {
		Maps.place("B001", "F1");
		MapView mv = Maps.newMap();
		record(mv);
		mv.loadMap("B001", "F1");
		Maps.idle();
		// onFloorChanged is called straight from the engine's frame, onMapLoadOver through MapView's handler
		assertEquals(Arrays.asList("begin", "16", "33", "50", "66", "83", "100", "floor F1", "over"), events);
		assertTrue(mv.isLoadOver());
		// The scene file handed to the engine is named with the same MD5 rule as the cache file.
		assertTrue(Maps.engine(mv).scenePath().endsWith(com.jalbemex.common.utils.RMD5Util.md5("B001_F1.imap")));

		events.clear();
		mv.loadMap("B001", "F1");
		mv.loadMap("", "F2");
		mv.loadMap(null, "F2");
		Maps.idle();
		// Loading the floor that is already shown, or passing an empty or null building id, is
		// ignored: no callback runs and the floor stays F1.
		assertEquals(Arrays.asList(), events);
		assertEquals("F1", mv.getCurrentFloor());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real image decoding
	public void unreadableFloorFileIsALoadError() throws Exception {
		File f = Maps.place("B001", "F1");
		// Overwrites the placed floor with truncated JSON so the scene cannot be read.
		Files.write(f.toPath(), "{\"version\": 2, \"models\": [".getBytes(StandardCharsets.UTF_8));
		MapView mv = Maps.newMap();
		record(mv);
		mv.loadMap("B001", "F1");
		Maps.idle();
		// The error comes straight after begin, with no progress values, and isLoadOver stays
		// false.
		assertEquals(Arrays.asList("begin", "error Load scene error"), events);
		assertEquals(false, mv.isLoadOver());
		File png = new File(f.getParentFile(), "broken.png");
		Files.write(png.toPath(), "not an image".getBytes(StandardCharsets.UTF_8));
		// Bytes that are not an image decode to null instead of throwing.
		assertNull(mv.mapView.loadResByName(png.getPath(), 0, false));
	}

	@Test
	public void detachStopsTheCompassTaskAndReattachedMapStillReportsLoading() throws Exception {
		Maps.place("B001", "F1");
		MapView mv = Maps.newMap();
		record(mv);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(mv);
		activity.setContentView(new View(activity));
		Maps.idle();
		// Duration.ZERO from the paused main looper means no task is left queued after detaching.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		activity.setContentView(mv);
		mv.loadMap("B001", "F1");
		Maps.idle();
		// RTMapView destroys its engine on detach, so no frame follows; the load still reports through MapView
		assertEquals(Arrays.asList("begin", "16", "33", "50", "66", "83", "100"), events);
	}

	@Test
	public void inflatedWithUseSurfaceLoadsOnASurfaceView() throws Exception {
		Maps.place("B001", "F2");
		MapView mv = new MapView(RuntimeEnvironment.getApplication(), useSurface(true));
		// Updates are off so the load uses only the placed cache file and no download is tried.
		mv.setUpdateMap(false);
		// The use_surface attribute makes the inner map view's first child a surface view.
		assertTrue(mv.mapView.getChildAt(0) instanceof RTMSurface);
		record(mv);
		mv.loadMap("B001", "F2");
		Maps.idle();
		assertEquals("over", events.get(events.size() - 1));
		assertEquals(5, mv.getAllPOIs().size());
	}

	@Test
	public void listenersHearFloorAndBuildingChangesUntilRemoved() throws Exception {
		MapView mv = Maps.loaded();
		MapChangeListener l = record(mv);
		// Only the floor listener records now, so the list shows just floor and building changes.
		mv.setOnMapLoadCallBack(null);
		mv.loadMap("B001", "F2");
		Maps.idle();
		mv.loadMap("B002", "F1");
		Maps.idle();
		// A new floor in the same building gives "floor F2"; a new building gives "build" alone,
		// not a floor event.
		assertEquals(Arrays.asList("floor F2", "build"), events);
		mv.removeOnFloorChangedListener(l);
		Maps.place("B001", "F1");
		mv.loadMap("B001", "F1");
		Maps.idle();
		// After removal the listener hears nothing more, while the load still completes.
		assertEquals(Arrays.asList("floor F2", "build"), events);
		assertTrue(mv.isLoadOver());
	}

	/** Compiled XML attributes of {@code <MapView app:use_surface="…"/>}, app = the SDK's namespace. */
	private static AttributeSet useSurface(boolean value) throws Exception {
		// 1024 bytes is enough for one element with one attribute and its string pool.
		ByteBuffer buf = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
		ResourceTypes.ResStringPool_header.Writer pool = new ResourceTypes.ResStringPool_header.Writer();
		ResourceTypes.ResXMLTree_attrExt.Writer start = new ResourceTypes.ResXMLTree_attrExt.Writer(buf, pool, null, "MapView");
		start.attr(pool.string("http://schemas.solrotro.com/sdk/res-auto"), pool.string("use_surface"), pool.string("" + value),
				new ResourceTypes.Res_value((byte) ResourceTypes.Res_value.TYPE_INT_BOOLEAN, value ? -1 : 0), "use_surface");
		ResourceTypes.ResXMLTree_endElementExt.Writer end = new ResourceTypes.ResXMLTree_endElementExt.Writer(buf, pool, null, "MapView");
		// The header writes the string pool and then runs the lambda, which adds the start and end
		// element nodes.
		ResourceTypes.ResXMLTree_header.write(buf, pool, () -> {
			ResourceTypes.ResXMLTree_node.write(buf, ResourceTypes.RES_XML_START_ELEMENT_TYPE, start::write);
			ResourceTypes.ResXMLTree_node.write(buf, ResourceTypes.RES_XML_END_ELEMENT_TYPE, end::write);
		});
		Object block = ReflectionHelpers.callConstructor(Class.forName("android.content.res.XmlBlock"),
				ClassParameter.from(byte[].class, Arrays.copyOf(buf.array(), buf.position())));
		XmlResourceParser parser = ReflectionHelpers.callInstanceMethod(block, "newParser");
		// The first next returns START_DOCUMENT and the second moves to the MapView start tag,
		// whose attributes the parser then exposes as an AttributeSet.
		parser.next();
		parser.next();
		return parser;
	}
}
