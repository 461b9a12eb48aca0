package com.jalbemex.frm.nmap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.jalbemex.common.model.POI;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.common.utils.RMD5Util;
import com.jalbemex.common.utils.RMFileUtil;
import com.jalbemex.core.model.Location;
import com.solrotro.core.stub.MapEngine;
import com.solrotro.core.texture.RTMTexture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A finger on the MapView (floor B001/F1 on the engine stand-in, 1080x1920 px, floor fit: 200 m wide). */
@RunWith(RobolectricTestRunner.class)
public class MapTouchTest {
	/**
	 * Every event uses T0 as its down time; t is added to it as the event time.
	 */
	private static final long T0 = SystemClock.uptimeMillis();

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A MapView laid out at 1080x1920 with floor B001/F1 loaded from the map cache. */
	static MapView open() throws Exception {
		// The cache file name is the MD5 of "B001_F1.imap" under the map data dir. Copying the
		// stub JSON there lets loadMap read the floor from it.
		File f = new File(RMFileUtil.getMapDataDir() + RMD5Util.md5("B001_F1.imap"));
		f.getParentFile().mkdirs();
		Files.copy(Paths.get(System.getProperty("stubs.data"), "B001_F1.json"), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		MapView map = new MapView(Robolectric.buildActivity(Activity.class).setup().get());
		map.setUpdateMap(false);
		// The view must be measured and laid out at 1080x1920 before the renderer is given that
		// size.
		map.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		map.layout(0, 0, 1080, 1920);
		// what the GL thread does once the TextureView's surface exists (no EGL under Robolectric)
		((RTMTexture) map.mapView.getChildAt(0)).getRenderer().onSurfaceChanged(null, 1080, 1920);
		map.loadMap("B001", "F1");
		idle();
		return map;
	}

	/** Dispatches one event at time t (ms); xy = x,y of each finger (pointer id = index). */
	static void touch(MapView map, long t, int action, float... xy) {
		// An odd-length xy drops its last value.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
			pc[i].pressure = 1f;
			pc[i].size = 1f;
		}
		map.dispatchTouchEvent(MotionEvent.obtain(T0, T0 + t, action, n, pp, pc, 0, 0, 1f, 1f, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	static void tap(MapView map, long t, float x, float y) {
		touch(map, t, MotionEvent.ACTION_DOWN, x, y);
		touch(map, t + 40, MotionEvent.ACTION_UP, x, y);
	}

	/**
	 * Pointer index 1 is packed into the action, so the second finger goes down and up.
	 */
	private static final int POINTER_1_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	private static final int POINTER_1_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

	/** Two fingers: down at frames[0], moved through the other frames (x0,y0,x1,y1 each, 16 ms apart), lifted. */
	static void twoFingers(MapView map, long t, float[]... frames) {
		float[] f = frames[0];
		touch(map, t, MotionEvent.ACTION_DOWN, f[0], f[1]);
		// The second finger goes down 5 ms after the first, with both pointers in the event.
		touch(map, t + 5, POINTER_1_DOWN, f);
		for (int i = 1; i < frames.length; i++) {
			touch(map, t + 5 + 16 * i, MotionEvent.ACTION_MOVE, f = frames[i]);
		}
		// The lift always comes after the last move. For 3 frames: moves at t+21 and t+37, pointer
		// up at t+58, up at t+68.
		touch(map, t + 16 * frames.length + 10, POINTER_1_UP, f);
		touch(map, t + 16 * frames.length + 20, MotionEvent.ACTION_UP, f[0], f[1]);
	}

	/** One finger from (x, y) by dx per move, n moves, lifted ms later (fling past 1 px/ms). */
	private static void drag(MapView map, float x, float y, float dx, int n, long ms) {
		touch(map, 0, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= n; i++) {
			// Moves come 8 ms apart.
			touch(map, 8 * i, MotionEvent.ACTION_MOVE, x + dx * i, y);
		}
		// The clock moves on too, so code reading SystemClock sees the same time as the UP event
		// carries.
		ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
		touch(map, ms, MotionEvent.ACTION_UP, x + dx * n, y);
		idle();
	}

	@Test
	public void tapOnShopGivesPoiAndOnGroundOnlyLocation() throws Exception {
		MapView map = open();
		List<Object[]> picks = new ArrayList<>();
		map.setOnPoiSelectedCallBack((poi, at) -> picks.add(new Object[] { poi, at }));
		int[] touches = { 0 };
		map.setOnMapTouchCallBack(e -> touches[0]++);
		PointF shop = map.toScreenCoordinate(25, 20); // 星巴克 (10..40, 10..30)
		// The tap is 30 px below the shop's centre, still on the shop.
		tap(map, 0, shop.x, shop.y + 30);
		PointF ground = map.toScreenCoordinate(70, 60);
		tap(map, 1000, ground.x, ground.y);

		assertEquals(2, picks.size());
		POI poi = (POI) picks.get(0)[0];
		assertEquals(101, poi.poiNo);
		assertEquals("星巴克", poi.name);
		assertEquals("B001", poi.getBuildId());
		Location at = (Location) picks.get(0)[1];
		assertEquals(25, at.getX(), 0.1);
		// 30 px on screen becomes 30 * zoomScale on the map.
		assertEquals(20 + 30 * MapEngine.of(map.mapView.getMapInstance()).zoomScale(), at.getY(), 0.1);
		assertNull(picks.get(1)[0]);
		at = (Location) picks.get(1)[1];
		assertEquals(70, at.getX(), 0.1);
		assertEquals(60, at.getY(), 0.1);
		// Each tap is a down and an up, so two taps call the touch callback four times.
		assertEquals(4, touches[0]);
	}

	@Test
	public void dragPansAndFlingsLeavesFollowModeAndDoesNothingWhenNotMoveable() throws Exception {
		MapView map = open();
		map.setMyCurrentLocation(new RMLocation(0, "B001", "F1", 70, 60));
		map.setLocationMode(3);
		// the pan starts past 5 px; the map point then under the finger stays under it
		Location grabbed = map.toLocationCoordinate(450, 800);
		// The finger ends at 550, and the point grabbed at 450 follows it. Panning drops mode 3 to
		// 2.
		drag(map, 400, 800, 50, 3, 200);
		PointF p = map.toScreenCoordinate(grabbed.getX(), grabbed.getY());
		assertEquals(550, p.x, 0.5);
		assertEquals(800, p.y, 0.5);
		assertEquals(2, map.getLocationMode());

		map.setMoveable(false);
		drag(map, 550, 800, -50, 3, 50);
		assertEquals(550, map.toScreenCoordinate(grabbed.getX(), grabbed.getY()).x, 0.5);

		// a slow finger, 3 px a move (30 px): it pans from the first move past the touch slop on
		map.setMoveable(true);
		drag(map, 550, 800, 3, 10, 500);
		// The first 3 px move past the slop starts the pan. With a slop of 8 that is the third
		// move, so 30 - 9 = 21 px pan.
		int panned = 30 - 3 * (ViewConfiguration.get(map.getContext()).getScaledTouchSlop() / 3 + 1);
		assertEquals(550 + panned, map.toScreenCoordinate(grabbed.getX(), grabbed.getY()).x, 0.5);

		// 150 px in 50 ms: the map glides on past the finger
		drag(map, 550 + panned, 800, -50, 3, 50);
		p = map.toScreenCoordinate(grabbed.getX(), grabbed.getY());
		assertTrue(p.x < 420 + panned); // 450 + panned without the glide
		assertEquals(800, p.y, 0.5);
	}

	@Test
	public void pinchZoomsAndTwistRotates() throws Exception {
		MapView map = open();
		float level = map.getScaleLevel();
		// fingers 400 -> 500 -> 600 px apart: 1.5 times closer
		twoFingers(map, 0, new float[] { 340, 960, 740, 960 }, new float[] { 290, 960, 790, 960 },
				new float[] { 240, 960, 840, 960 });
		idle();
		// A level step doubles the scale: 600 / 400 = 1.5 gives +0.585.
		assertEquals(level + Math.log(1.5) / Math.log(2), map.getScaleLevel(), 0.001);
		assertEquals(15, map.getCurrentMapAngle(), 0.001); // building angle, no rotation yet

		// turned 10 degrees clockwise three times around the screen centre
		float[][] frames = new float[4][];
		// Frames at 0, 10, 20 and 30 degrees, always 400 px apart, so the level stays put.
		for (int i = 0; i < 4; i++) {
			double a = Math.toRadians(10 * i);
			float dx = (float) (200 * Math.cos(a)), dy = (float) (200 * Math.sin(a));
			frames[i] = new float[] { 540 - dx, 960 - dy, 540 + dx, 960 + dy };
		}
		level = map.getScaleLevel();
		twoFingers(map, 1000, frames);
		idle();
		assertEquals(15 + 30, map.getCurrentMapAngle(), 0.01);
		assertEquals(level, map.getScaleLevel(), 0.001);
	}

	@Test
	public void twoFingersDraggedDownPitch() throws Exception {
		MapView map = open();
		float level = map.getScaleLevel();
		// 30 px per move (past the 10 px start), pitch = 2 * move / 10
		twoFingers(map, 0, new float[] { 340, 800, 740, 800 }, new float[] { 340, 830, 740, 830 },
				new float[] { 340, 860, 740, 860 }, new float[] { 340, 890, 740, 890 });
		idle();
		assertEquals(18, MapEngine.of(map.mapView.getMapInstance()).pitch(), 0.001);
		assertEquals(level, map.getScaleLevel(), 0.001);
		assertEquals(15, map.getCurrentMapAngle(), 0.001);
	}

	@Test
	public void doubleTapZoomsInAndTwoFingerTapShowsWholeFloor() throws Exception {
		MapView map = open();
		float overall = map.getScaleLevel();
		// Two taps at one spot 120 ms apart make a double tap: one level in.
		tap(map, 0, 540, 960);
		tap(map, 120, 540, 960);
		idle();
		assertEquals(overall + 1, map.getScaleLevel(), 0.001);

		map.moveToCenter(new Location(20, 20));
		// Moves of 1 or 2 px still count as a tap. The map goes back to the whole floor, with its
		// centre (100, 50) on the screen centre.
		twoFingers(map, 1000, new float[] { 440, 960, 640, 960 }, new float[] { 442, 961, 641, 962 });
		idle();
		assertEquals(overall, map.getScaleLevel(), 0.001);
		PointF centre = map.toScreenCoordinate(100, 50);
		assertEquals(540, centre.x, 0.5);
		assertEquals(960, centre.y, 0.5);

		// a slow two-finger touch (>= 200 ms) is no tap
		map.setScaleLevel(8);
		// The two fingers are held 300 ms, past the 200 ms limit.
		touch(map, 2000, MotionEvent.ACTION_DOWN, 440, 960);
		touch(map, 2005, POINTER_1_DOWN, 440, 960, 640, 960);
		touch(map, 2300, POINTER_1_UP, 440, 960, 640, 960);
		touch(map, 2310, MotionEvent.ACTION_UP, 440, 960);
		idle();
		assertEquals(8, map.getScaleLevel(), 0.001);
	}
}
