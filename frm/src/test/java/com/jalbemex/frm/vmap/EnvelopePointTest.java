/*
 * Exercises this package's Envelope and Point. It covers building an envelope from corner numbers
 * or from two points, overlap, intersection, containment, distance, scaling about the centre, and
 * growth from an empty envelope, plus Point distance and ordering. The second test pins down empty
 * envelopes and null arguments: they give null, false, zero or an empty result, or leave the
 * envelope as it was, and none throws.
 */
package com.jalbemex.frm.vmap;

import static org.junit.Assert.*;

import org.junit.Test;

public class EnvelopePointTest {

	@Test
	public void geometryOfEnvelopesAndPoints() {
		// Corners given as (10,10),(0,0) are put in order: minX is 0 and maxY is 10.
		Envelope a = new Envelope(10, 10, 0, 0);
		Envelope b = new Envelope(new Point(5, 5), new Point(20, 15));
		assertEquals(0, a.minX);
		assertEquals(10, a.maxY);
		assertTrue(a.overlaps(b));
		assertEquals(new Envelope(5, 5, 10, 10), a.intersection(b));
		assertTrue(a.containsPoint(new Point(3, 7)));
		assertFalse(a.containsPoint(new Point(11, 7)));
		assertTrue(b.containsEnvelope(new Envelope(6, 6, 8, 8)));
		// A gap of 5 on x only. In the next case the gaps are 3 on x and 4 on y, and the distance
		// is their hypotenuse, 5.
		assertEquals(5, a.distance(new Envelope(15, 0, 20, 10)));
		assertEquals(5, a.distance(new Envelope(13, 14, 20, 20)));

		Envelope s = new Envelope(0, 0, 10, 4);
		// Scaling by 2 about the centre (5,2) turns width 10 into 20 and height 4 into 8.
		s.scaleBy(2);
		assertEquals(new Envelope(-5, -2, 15, 6), s);

		Point p = new Point(3, 4);
		assertEquals(5f, p.distanceTo(new Point()), 1e-6);
		// Points order by x first: 1 < 2 gives -1 although its y is larger; equal x falls back to
		// y.
		assertEquals(-1, Point.compare(new Point(1, 9), new Point(2, 0)));
		assertEquals(1, new Point(2, 5).compareTo(new Point(2, 4)));
		assertEquals(0, p.compareTo(new Point(p)));
	}

	@Test
	public void emptyEnvelopeAndNullArguments() {
		Envelope empty = new Envelope();
		assertTrue(empty.isNull());
		assertNull(empty.centre());
		assertFalse(empty.overlaps(new Envelope(0, 0, 5, 5)));
		assertTrue(new Envelope(0, 0, 5, 5).intersection(new Envelope(6, 6, 9, 9)).isNull());
		assertTrue(new Envelope(0, 0, 5, 5).intersection(null).isNull());
		empty.expandToInclude(4, 2);
		empty.expandToInclude(1, 6);
		assertEquals(new Envelope(1, 2, 4, 6), empty);

		Envelope e = new Envelope(0, 0, 5, 5);
		// A null corner leaves the envelope unchanged.
		e.setFromPoints(null, new Point(9, 9));
		assertEquals(new Envelope(0, 0, 5, 5), e);
		assertFalse(e.containsPoint(null));
		assertFalse(e.containsEnvelope(null));
		assertEquals(0, e.distance(null));
		assertFalse(Envelope.isInsideBox(null, new Point(), new Point()));
		assertFalse(Envelope.boundingBoxesOverlap(new Point(), null, new Point(), new Point()));
		// Boxes that touch only along x = 4 count as overlapping.
		assertTrue(Envelope.boundingBoxesOverlap(new Point(0, 0), new Point(4, 4), new Point(4, 0), new Point(8, 2)));
	}
}
