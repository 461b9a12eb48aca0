/*
 * Drives TouchControler with built MotionEvents and records each listener callback as a short
 * string, so each gesture test compares one list with the exact sequence expected. Taps, double
 * taps, long clicks and drags are told apart by time. The tests move time forward on the main
 * looper's clock with idleFor, and await polls for callbacks that come from the controller's own
 * timer threads. The last two tests call AngleFilter's averaging and RtmMath's geometry and
 * rounding helpers directly.
 */
package com.jalbemex.frm.nmap.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

/** TouchControler times taps with System.currentTimeMillis: instrumenting its package puts that on Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.jalbemex.frm.nmap.utils")
public class UtilsTest {

	/**
	 * Shared by every listener a test makes; the second part of secondTapInTime builds a new
	 * controller but keeps appending here, which is why its last assertion expects both entries.
	 */
	private final List<String> calls = new ArrayList<>();

	private TouchControler controler() {
		return new TouchControler(RuntimeEnvironment.getApplication(), new TouchControler.OnTouchChangeListener() {
			public void onPitch(float value) { calls.add("pitch " + value); }
			public void onZoom(PointF p, float scale) { calls.add("zoom " + at(p.x, p.y) + " " + scale); }
			// The angle is rounded to whole degrees, so float error from the cos/sin used to build
			// the rotation does not show.
			public void onRotate(PointF p, float angle) { calls.add("rotate " + Math.round(angle)); }
			public void onMove(PointF s, PointF e, float xVel, float yVel) { calls.add("move " + at(s.x, s.y) + ">" + at(e.x, e.y)); }
			public void onDoubleTap(float x, float y) { calls.add("double " + at(x, y)); }
			public void onLongClick(float x, float y) { calls.add("long " + at(x, y)); }
			public void onSingleTap(float x, float y) { calls.add("tap " + at(x, y)); }
		});
	}

	/**
	 * Rounds to whole pixels, so the recorded strings do not depend on float noise in the
	 * controller's arithmetic.
	 */
	private static String at(float x, float y) {
		return Math.round(x) + "," + Math.round(y);
	}

	/** One event; xy holds the pointers' coordinates. */
	private static MotionEvent ev(int action, float... xy) {
		// Coordinates come as x,y pairs, and an odd trailing value is ignored. Pointer ids are
		// 0..n-1 in order, matching the pointer index that the POINTER_DOWN/UP actions encode.
		int n = xy.length / 2;
		PointerProperties[] props = new PointerProperties[n];
		PointerCoords[] coords = new PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down time and event time are both the current uptime.
		long t = SystemClock.uptimeMillis();
		// metaState and buttonState are 0, precision is 1 on both axes, and device id, edge flags,
		// source and flags are all 0.
		return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Waits (bounded) for the controller's timer threads, idling the main looper. */
	private List<String> await(int count) throws InterruptedException {
		// Runs at most 150 rounds of 20 ms, about 3 seconds; then the list is returned as it is,
		// so the caller's assertion shows what did arrive.
		for (int i = 0; i < 150 && calls.size() < count; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return calls;
	}

	@Test
	public void tapIsSingleTapOnceDoubleTapTimeHasPassed() throws Exception {
		TouchControler tc = controler();
		tc.onTouch(ev(MotionEvent.ACTION_DOWN, 100, 200));
		tc.onTouch(ev(MotionEvent.ACTION_UP, 102, 201));
		// Moving the clock 150 ms past the up ends the double-tap wait; the tap is reported at the
		// up position 102,201, not at the down position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		assertEquals(Arrays.asList("tap 102,201"), await(1));
	}

	@Test
	public void secondTapInTimeIsDoubleTapAndSlowTapIsTapAtOnce() throws Exception {
		TouchControler tc = controler();
		tc.onTouch(ev(MotionEvent.ACTION_DOWN, 50, 50));
		tc.onTouch(ev(MotionEvent.ACTION_UP, 50, 50));
		tc.onTouch(ev(MotionEvent.ACTION_DOWN, 55, 52));
		tc.onTouch(ev(MotionEvent.ACTION_UP, 55, 52));
		// The second tap follows with no clock advance, so it pairs with the first: one double tap
		// at the second position and no single tap before it.
		assertEquals(Arrays.asList("double 55,52"), await(1));

		tc = controler();
		tc.onTouch(ev(MotionEvent.ACTION_DOWN, 10, 20));
		// Holding 350 ms before the up makes the tap slow, and it is expected at once on the next
		// idle, with no double-tap wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
		tc.onTouch(ev(MotionEvent.ACTION_UP, 10, 20));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("double 55,52", "tap 10,20"), calls);
	}

	@Test
	public void holdIsLongClickWithoutTap() throws Exception {
		TouchControler tc = controler();
		tc.onTouch(ev(MotionEvent.ACTION_DOWN, 30, 40));
		// The long click arrives while the finger is still down, from the controller's timer;
		// await sleeps real time for it.
		assertEquals(Arrays.asList("long 30,40"), await(1));
		tc.onTouch(ev(MotionEvent.ACTION_UP, 30, 40));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// After the up and 400 ms more there is still only the long click: the release adds
		// neither a tap nor a double tap.
		assertEquals(1, calls.size());
	}

	@Test
	public void dragMovesInStepsAndIsNoTap() throws Exception {
		TouchControler tc = controler();
		tc.onTouch(ev(MotionEvent.ACTION_DOWN, 0, 0));
		// Steps of 10 px, and later about 14 px from the last reported point, produce no call; the
		// 40 px and 45 px jumps do, so the expected moves are 0,0>40,0 and 40,0>60,40.
		tc.onTouch(ev(MotionEvent.ACTION_MOVE, 10, 0));
		tc.onTouch(ev(MotionEvent.ACTION_MOVE, 40, 0));
		tc.onTouch(ev(MotionEvent.ACTION_MOVE, 50, 10));
		tc.onTouch(ev(MotionEvent.ACTION_MOVE, 60, 40));
		tc.onTouch(ev(MotionEvent.ACTION_UP, 60, 40));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// The up after the drag gives no tap, even 400 ms later.
		assertEquals(Arrays.asList("move 0,0>40,0", "move 40,0>60,40"), calls);
	}

	@Test
	public void twoFingersZoomRotateAndPitch() throws Exception {
		TouchControler tc = controler();
		tc.onTouch(ev(MotionEvent.ACTION_DOWN, 100, 100));
		// The second finger goes down as pointer index 1, 100 px right of the first.
		tc.onTouch(ev(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
		// 张开两指：距离 100 → 200
		tc.onTouch(ev(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
		// 变化太小：什么也不做
		tc.onTouch(ev(MotionEvent.ACTION_MOVE, 51, 101, 250, 102));
		// 绕第一指转 10°
		float c = (float) (200 * Math.cos(Math.toRadians(10))), s = (float) (200 * Math.sin(Math.toRadians(10)));
		// The second finger stays 200 px from the first, so the spread is unchanged and only the
		// angle differs.
		tc.onTouch(ev(MotionEvent.ACTION_MOVE, 50, 100, 50 + c, 100 + s));
		// 两指同向下移 50
		tc.onTouch(ev(MotionEvent.ACTION_MOVE, 50, 150, 50 + c, 150 + s));
		// Lifting pointer 1 and then the last finger ends the gesture; the expected list shows no
		// tap or move after it.
		tc.onTouch(ev(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 150, 50 + c, 150 + s));
		tc.onTouch(ev(MotionEvent.ACTION_UP, 50, 150));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// Zoom 2.0 is the spread going from 100 to 200, centred on 150,100, the midpoint of x 50
		// and 250. The 1-2 px move adds nothing, the 10° turn gives rotate 10, and the 50 px move
		// of both fingers gives pitch 5.0.
		assertEquals(Arrays.asList("zoom 150,100 2.0", "rotate 10", "pitch 5.0"), calls);
	}

	@Test
	public void angleFilterAveragesAcrossPlusMinusPi() {
		AngleFilter filter = new AngleFilter();
		// PI-0.1 and -PI+0.1 are only 0.2 rad apart across the wrap, so their average lies at ±PI,
		// not near 0 as a plain mean gives; the sign is not fixed, hence abs.
		filter.add((float) Math.PI - 0.1f);
		filter.add((float) -Math.PI + 0.1f);
		assertEquals(Math.PI, Math.abs(filter.average()), 1e-4);
		// 只保留最近 10 个
		filter = new AngleFilter();
		filter.add(3f);
		for (int i = 0; i < 10; i++) {
			filter.add(0.5f);
		}
		// The 3 has been pushed out by the ten later values, so only 0.5s remain.
		assertEquals(0.5f, filter.average(), 1e-4);
	}

	@Test
	public void rtmMathFootOfPerpendicularInsideSegmentAndRounding() {
		// The foot of the perpendicular from (2,0) onto the line through (0,0) and (2,2) is (1,1);
		// the horizontal and vertical cases that follow must be exact.
		assertArrayEquals(new float[] { 1, 1 }, RtmMath.getVerticalPoint(2, 0, 0, 0, 2, 2), 1e-5f);
		assertArrayEquals(new float[] { 5, 3 }, RtmMath.getVerticalPoint(5, 7, 0, 3, 10, 3), 0f);
		assertArrayEquals(new float[] { 2, 7 }, RtmMath.getVerticalPoint(5, 7, 2, 0, 2, 10), 0f);
		// True for (1,1), (5,3) and (2,7), which lie between the segment's ends. False for (3,3)
		// and (11,3), which lie past an end, and for (2,0), the end point itself.
		assertTrue(RtmMath.getNearlyPoint(1, 1, 0, 0, 2, 2));
		assertFalse(RtmMath.getNearlyPoint(3, 3, 0, 0, 2, 2));
		assertTrue(RtmMath.getNearlyPoint(5, 3, 0, 3, 10, 3));
		assertFalse(RtmMath.getNearlyPoint(11, 3, 0, 3, 10, 3));
		assertTrue(RtmMath.getNearlyPoint(2, 7, 2, 10, 2, 0));
		assertFalse(RtmMath.getNearlyPoint(2, 0, 2, 10, 2, 0));
		// Rounds half up at the given decimals: 1.23456 to 1.23, 0.125 to 0.13, and 2.5 to 3 at
		// zero places.
		assertEquals(1.23f, RtmMath.toScaleNumber(1.23456f, 2), 0f);
		assertEquals(0.13f, RtmMath.toScaleNumber(0.125f, 2), 0f);
		assertEquals(3f, RtmMath.toScaleNumber(2.5f, 0), 0f);
	}
}
