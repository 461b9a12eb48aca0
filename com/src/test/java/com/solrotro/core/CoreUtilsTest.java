/*
 * Checks two helpers the core engine relies on. The first is RTFontCreator's text mould: an 8-byte
 * header of width and height in native byte order, followed by one alpha byte per pixel. The
 * second is RTMapModel.inPolygon on a concave outline. The mould tests read the header through a
 * ByteBuffer, compare it with getTextPixelLength, and check the pixel count and how the size
 * follows font size and text length.
 */
package com.solrotro.core;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.solrotro.core.define.RTMapModel;
import com.solrotro.core.define.RTMapPointF;
import com.solrotro.core.utils.RTFontCreator;

/**
 * Native graphics mode gives real text measuring and drawing, which the mould tests need for
 * non-zero sizes and lit pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreUtilsTest {

	/** The engine asks the map view's font creator for a label's size and alpha pixels. */
	@Test
	public void fontCreatorGivesSizeAndAlphaPixels() {
		RTFontCreator creator = new RTFontCreator();
		byte[] mould = creator.getTextMouldPixels("星巴克 Cafe", 14f);
		ByteBuffer head = ByteBuffer.wrap(mould).order(ByteOrder.nativeOrder());
		// Width, then height, each a 4-byte int in native order; these are the 8 bytes skipped
		// when counting pixels.
		int w = head.getInt(), h = head.getInt();
		assertTrue(w > 0 && h > 0);
		assertArrayEquals(new int[] { w, h }, creator.getTextPixelLength("星巴克 Cafe", 14f));
		assertEquals(8 + w * h, mould.length);
		int lit = 0;
		for (int i = 8; i < mould.length; i++) {
			lit += mould[i] != 0 ? 1 : 0;
		}
		// Some but not all pixels are lit: glyphs were drawn, with background around them.
		assertTrue(lit > 0 && lit < w * h);
	}

	@Test
	public void fontSizeAndTextLengthScaleTheMould() {
		RTFontCreator creator = new RTFontCreator();
		int[] small = size(creator.getTextMouldPixels("Cafe", 14f));
		int[] big = size(creator.getTextMouldPixels("Cafe", 28f));
		// Doubling the font size must grow both dimensions.
		assertTrue(big[0] > small[0] && big[1] > small[1]);
		// 字号变回后不再用缓存的大字画笔
		assertArrayEquals(small, size(creator.getTextMouldPixels("Cafe", 14f)));
		int[] longer = size(creator.getTextMouldPixels("Cafe Cafe", 14f));
		assertTrue(longer[0] > small[0]);
		// Longer text widens the mould but keeps its height.
		assertEquals(small[1], longer[1]);
		// Empty text gives null, not a zero-sized mould.
		assertNull(creator.getTextMouldPixels("", 14f));
	}

	private static int[] size(byte[] mould) {
		ByteBuffer head = ByteBuffer.wrap(mould).order(ByteOrder.nativeOrder());
		return new int[] { head.getInt(), head.getInt() };
	}

	@Test
	public void inPolygonTellsInsideFromOutside() {
		// L 形：右上角缺一块
		RTMapModel model = new RTMapModel("L", "F1", "", 7, 1, 3f, new RTMapPointF[] { new RTMapPointF(0, 0),
				new RTMapPointF(10, 0), new RTMapPointF(10, 4), new RTMapPointF(4, 4), new RTMapPointF(4, 10),
				new RTMapPointF(0, 10) }, new RTMapPointF(3, 3), null);
		// A point in each arm of the L is inside. (7,7) lies in the cut-away corner, and the last
		// two points lie past the left and bottom edges.
		assertTrue(RTMapModel.inPolygon(model, 2, 8));
		assertTrue(RTMapModel.inPolygon(model, 8, 2));
		assertFalse(RTMapModel.inPolygon(model, 7, 7));
		assertFalse(RTMapModel.inPolygon(model, -1, 2));
		assertFalse(RTMapModel.inPolygon(model, 2, 11));
	}
}
