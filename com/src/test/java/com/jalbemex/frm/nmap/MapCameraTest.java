package com.jalbemex.frm.nmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.Rect;

import com.jalbemex.core.model.Location;
import com.solrotro.core.guesture.RTMapGuestureRecognizer;
import com.solrotro.core.stub.MapEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Camera. */
@RunWith(RobolectricTestRunner.class)
public class MapCameraTest {

	@Test
	public void cameraCallsChangeTheEngineAndReachTheStatusCallback() throws Exception {
		MapView mv = Maps.layout(Maps.loaded());
		MapEngine e = Maps.engine(mv);
		List<float[]> status = new ArrayList<>();
		// The callback receives (pitch, zoom, rotate) but each entry stores them as {zoom, rotate,
		// pitch}, so index 0 is zoom, 1 is rotation and 2 is pitch in the assertions below.
		mv.setOnMapStatusChangedCallBack((pitch, zoom, rotate) -> status.add(new float[]{zoom, rotate, pitch}));

		mv.setScaleLevel(7);
		// The status list is read only after Maps.idle, so the callback has been delivered before
		// the last entry is checked.
		Maps.idle();
		assertEquals(7, mv.getScaleLevel(), 1e-4);
		assertEquals(e.zoomScale(), status.get(status.size() - 1)[0], 1e-6);
		mv.rotateTo(30);
		mv.setRoll(-40);
		Maps.idle();
		// rotateTo sets 30 and setRoll adds -40, giving -10, which the engine reports wrapped into
		// 0..360 as 350.
		assertEquals(350, e.rotation(), 1e-3);
		assertEquals(350, status.get(status.size() - 1)[1], 1e-3);
		// The sum is not wrapped: 350 plus the building angle of 15 gives 365.
		assertEquals(350 + 15, mv.getCurrentMapAngle(), 1e-3); // rotation + building angle
		mv.pitchTo(40);
		mv.setPitch(20);
		Maps.idle();
		// pitchTo sets 40 and setPitch adds 20 to it, so the engine ends at 60.
		assertEquals(60, e.pitch(), 1e-3);
		assertEquals(60, status.get(status.size() - 1)[2], 1e-3);
		// Five camera calls produced only three status entries, so calls made between two idle
		// flushes are reported together.
		assertEquals(3, status.size());

		// moveToCenter reaches the engine without an idle flush, unlike the scale, rotation and
		// pitch calls above.
		mv.moveToCenter(new Location(150, 35));
		assertEquals(150, e.center().x, 1e-3);
		assertEquals(35, e.center().y, 1e-3);
		mv.resetMap(); // overall view: the floor's centre, the whole floor on screen
		assertEquals(100, e.center().x, 1e-3);
		assertEquals(50, e.center().y, 1e-3);
		// (200, 100) is the floor's far corner, so it must fall inside the 800 by 600 screen after
		// the reset, with half a pixel of slack.
		PointF corner = mv.toScreenCoordinate(200, 100);
		assertTrue(corner.x <= 800.5 && corner.y <= 600.5 && corner.x >= 0 && corner.y >= 0);

		// getMapAngle is the building angle alone (15), while getCurrentMapAngle above adds the
		// rotation to it.
		assertEquals(15, mv.getMapAngle(), 0);
		File skin = File.createTempFile("skin", ".json");
		mv.setDiySkin(skin.getPath());
		// A skin path that does not exist is ignored, so the engine keeps the first, existing file
		// as its style.
		mv.setDiySkin(skin.getPath() + ".missing");
		assertEquals(skin.getPath(), e.stylePath());
		mv.setShowLabel(false);
		mv.setLabelPriorityHigh(false);
		assertFalse(e.labelsAllowed());
		assertFalse(e.labelsIconFirst());
	}

	@Test
	public void scaleLevelIsClampedToZeroToTen() throws Exception {
		MapView mv = Maps.loaded();
		// Values above the range are cut to 10 and values below it to 0 rather than refused.
		mv.setScaleLevel(15);
		assertEquals(10, mv.getScaleLevel(), 0);
		mv.setScaleLevel(-3);
		assertEquals(0, mv.getScaleLevel(), 0);
	}

	@Test
	public void disabledGesturesReachTheEngineAndBlockTheirCalls() throws Exception {
		MapView mv = Maps.loaded();
		MapEngine e = Maps.engine(mv);
		mv.setMoveable(false);
		mv.setZoomable(false);
		mv.setRotateable(false);
		mv.setPitchable(false);
		// Each of the four setters above switches off its gesture in the inner view.
		for (int g : new int[]{RTMapGuestureRecognizer.GESTURE_PAN, RTMapGuestureRecognizer.GESTURE_ZOOM,
				RTMapGuestureRecognizer.GESTURE_ROTATE, RTMapGuestureRecognizer.GESTURE_PITCH}) {
			assertFalse(mv.mapView.getGestureEnable(g));
		}
		// Double tap has no setter here and stays enabled.
		assertTrue(mv.mapView.getGestureEnable(RTMapGuestureRecognizer.GESTURE_DOUBLETAP));
		float level = mv.getScaleLevel();
		// With the gestures off, programmatic zoom, rotation and pitch calls are ignored too, so
		// scale, rotation and pitch keep their earlier values.
		mv.setScaleLevel(level + 1);
		mv.rotateTo(90);
		mv.pitchTo(45);
		assertEquals(level, mv.getScaleLevel(), 0);
		assertEquals(0, e.rotation(), 0);
		assertEquals(0, e.pitch(), 0);
	}

	@Test
	public void screenAndMapCoordinatesRoundTrip() throws Exception {
		MapView mv = Maps.loaded();
		mv.rotateTo(33);
		mv.setScaleLevel(6.5f);
		mv.moveToCenter(new Location(70, 20));
		// Whatever rotation and scale are set, the point passed to moveToCenter maps to the middle
		// of the screen.
		PointF p = mv.toScreenCoordinate(70, 20);
		assertEquals(400, p.x, 1e-3); // the centre lands mid-screen
		assertEquals(300, p.y, 1e-3);
		PointF q = mv.toScreenCoordinate(150, 35);
		// Converting the screen point back must give the map point within 0.01, which checks that
		// both directions use the same rotation and scale.
		Location back = mv.toLocationCoordinate(q.x, q.y);
		assertEquals(150, back.getX(), 1e-2);
		assertEquals(35, back.getY(), 1e-2);
	}

	@Test
	public void pathOverviewFitsThePointsIntoTheScreenRect() throws Exception {
		MapView mv = Maps.layout(Maps.loaded());
		List<Location> path = Arrays.asList(new Location(10, 10), new Location(190, 60), new Location(100, 90));
		// The target box is the lower-right quarter of the 800 by 600 screen.
		Rect rect = new Rect(400, 300, 800, 600);
		mv.showPathOverview(path, rect);
		for (Location l : path) {
			PointF p = mv.toScreenCoordinate(l.getX(), l.getY());
			// Each path point must land in the box, with half a pixel of slack for rounding.
			assertTrue(p + " in " + rect, rect.left - 0.5f <= p.x && p.x <= rect.right + 0.5f && rect.top - 0.5f <= p.y && p.y <= rect.bottom + 0.5f);
		}
		// Without a box the whole screen is used: the points span x 10..190 and y 10..90, so the
		// middle of their box, (100, 50), goes to x = 400.
		mv.showPathOverview(path);
		assertEquals(400, mv.toScreenCoordinate(100, 50).x, 1e-2); // the points' box centre mid-screen
	}
}
