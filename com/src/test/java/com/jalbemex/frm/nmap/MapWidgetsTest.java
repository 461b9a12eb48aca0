/*
 * Checks the compass, scale bar and logo that MapView adds as child views by drawing each one onto
 * a recording Canvas and comparing the recorded strings with expected rotations, positions and
 * colours. Each test starts from MapTouchTest.open(), and each check looks the widget up and draws
 * it again, so the strings show the map's state at that moment.
 */
package com.jalbemex.frm.nmap;

import static com.jalbemex.frm.nmap.MapTouchTest.idle;
import static com.jalbemex.frm.nmap.MapTouchTest.open;
import static com.jalbemex.frm.nmap.MapTouchTest.tap;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.jalbemex.core.model.NavigatePoint;
import com.jalbemex.frm.nmap.view.CompassView;
import com.jalbemex.frm.nmap.view.LayoutPosition;
import com.jalbemex.frm.nmap.view.LogoView;
import com.jalbemex.frm.nmap.view.ScaleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Compass, scale bar and logo over a loaded MapView (1080x1920 px, density 1). */
@RunWith(RobolectricTestRunner.class)
public class MapWidgetsTest {

	/** Records what a widget draws. */
	static class Drawn extends Canvas {
		/**
		 * Only the five overridden calls add an entry, in call order; anything else a widget draws
		 * goes to the plain Canvas and leaves no trace, so an empty list means none of these five
		 * were called.
		 */
		final List<String> ops = new ArrayList<>();

		@Override
		public void rotate(float degrees) {
			ops.add(String.format("rotate %.1f", degrees));
		}

		@Override
		public void drawCircle(float cx, float cy, float radius, Paint paint) {
			ops.add(String.format("circle %.0f,%.0f", cx, cy));
		}

		@Override
		public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			ops.add(String.format("bitmap %.0f,%.0f", left, top));
		}

		@Override
		public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
			// The colour is the paint's ARGB as eight hex digits, so Color.RED gives #ffff0000 and
			// the default bar gives #ff444444.
			ops.add(String.format("line %.0f,%.0f-%.0f,%.0f #%08x", x0, y0, x1, y1, paint.getColor()));
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			ops.add(String.format("text %s %.0f,%.0f", text, x, y));
		}
	}

	/**
	 * Draws the first child of the given type into a fresh Drawn, so entries from earlier calls
	 * never pile up; with no such child it throws AssertionError naming the type.
	 */
	private static List<String> drawn(MapView map, Class<? extends View> type) {
		for (int i = 0; i < map.getChildCount(); i++) {
			if (type.isInstance(map.getChildAt(i))) {
				Drawn canvas = new Drawn();
				map.getChildAt(i).draw(canvas);
				return canvas.ops;
			}
		}
		throw new AssertionError(type + " missing");
	}

	@Test
	public void compassFollowsMapAngleAndItsTapTurnsNorthUnlessRouteShown() throws Exception {
		MapView map = open();
		// the default compass: 40 px round icon, 12 px from the top left corner
		assertEquals(Arrays.asList("rotate 15.0", "circle 32,32"), drawn(map, CompassView.class).subList(0, 2));
		map.rotateTo(30);
		idle();
		assertEquals("rotate 45.0", drawn(map, CompassView.class).get(0));

		// Two navigate points, the second at x 50, give the router layer a route; with it present,
		// a tap on the compass centre is expected to leave the angle at 45.
		NavigatePoint a = new NavigatePoint(), b = new NavigatePoint();
		b.setX(50);
		map.getRouterLayer().setNavigatePoints(new ArrayList<>(Arrays.asList(a, b)));
		tap(map, 0, 32, 32);
		idle();
		assertEquals(45, map.getCurrentMapAngle(), 0.001);

		map.getRouterLayer().setNavigatePoints(new ArrayList<NavigatePoint>());
		tap(map, 1000, 50, 50); // on the icon, off its centre
		idle();
		assertEquals(0, map.getCurrentMapAngle() % 360, 0.001);
	}

	@Test
	public void compassPositionIconAndShow() throws Exception {
		MapView map = open();
		map.rotateTo(30);
		map.setCompassPosition(LayoutPosition.RIGHT_BOTTOM);
		idle();
		// At RIGHT_BOTTOM the centre sits 32 px in from the right and bottom edges of the
		// 1080x1920 view, mirroring 32,32 at the top left.
		assertEquals("circle 1048,1888", drawn(map, CompassView.class).get(1));
		tap(map, 0, 32, 32); // the old place: the map gets it
		idle();
		assertEquals(45, map.getCurrentMapAngle(), 0.001);

		map.setCompassIcon(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
		// With an icon set, the bitmap is drawn where the circle's centre was and no circle is
		// drawn, leaving exactly two ops.
		assertEquals(Arrays.asList("rotate 45.0", "bitmap 1048,1888"), drawn(map, CompassView.class));

		map.setShowCompass(false);
		assertEquals(0, drawn(map, CompassView.class).size());
		tap(map, 1000, 1058, 1898);
		idle();
		assertEquals(45, map.getCurrentMapAngle(), 0.001);
	}

	@Test
	public void scaleBarShowsRoundDistanceForZoomInColourPositionAndShow() throws Exception {
		MapView map = open();
		// level 8: 2/2^8 m per px, at most 480 px -> 3.75 m -> a 2 m bar of 256 px, bottom left
		map.setScaleLevel(8);
		idle();
		List<String> ops = drawn(map, ScaleView.class);
		assertEquals("line 12,1908-268,1908 #ff444444", ops.get(0));
		// Index 3 is the label, drawn 8 px above the bar's line.
		assertEquals("text 2m 12,1900", ops.get(3));
		// level 2: 0.5 m per px -> 240 m -> a 200 m bar of 400 px
		map.setScaleLevel(2);
		idle();
		assertEquals("line 12,1908-412,1908 #ff444444", drawn(map, ScaleView.class).get(0));
		assertEquals("text 200m 12,1900", drawn(map, ScaleView.class).get(3));

		map.setScaleColor(Color.RED);
		map.setScalePosition(LayoutPosition.RIGHT_TOP);
		// RIGHT_TOP ends the 400 px bar 12 px from the right edge, spanning 668 to 1068, and the
		// new colour shows in the paint.
		assertEquals("line 668,72-1068,72 #ffff0000", drawn(map, ScaleView.class).get(0));
		map.setShowScale(false);
		assertEquals(0, drawn(map, ScaleView.class).size());
	}

	@Test
	public void logoShownUntilHidden() throws Exception {
		MapView map = open();
		assertEquals(Arrays.asList("text XunluMap 1072,1912"), drawn(map, LogoView.class));
		map.setShowLogo(false);
		assertEquals(0, drawn(map, LogoView.class).size());
	}
}
