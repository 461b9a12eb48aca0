/*
 * Reads B001_F1.json, from the directory in the stubs.data system property, both as JSON and
 * through readmap, and checks the two agree. readmap's readers are called in a fixed sequence:
 * angle, four envelope values, the coordinate count and pairs, and the model count. Then come, for
 * each model, its poiId, index count, indices, style, a zero and name. After closemap a read gives
 * -1; getFileVersion gives the file's version, or -1 for a missing file.
 */
package com.jalbemex.frm.vmap;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadmapTest {

	/** Reads a floor the way MapData.loadMap does and compares it with the file. */
	@Test
	public void readsFloorInLoadMapOrder() throws Exception {
		String path = System.getProperty("stubs.data") + "/B001_F1.json";
		JSONObject floor = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
		JSONArray models = floor.getJSONArray("models");
		readmap.init(path);
		assertEquals(floor.getInt("angle"), readmap.getMapAngle());
		// The four envelope values read here are compared at the end with the box of every
		// coordinate the models reference.
		Envelope env = new Envelope(readmap.readEnve(1), readmap.readEnve(2), readmap.readEnve(3), readmap.readEnve(4));
		int[][] coords = new int[readmap.readmap2Int(1)][];
		for (int i = 0; i < coords.length; i++) {
			coords[i] = new int[] { readmap.readmap2Int(2), readmap.readmap2Int(3) };
		}
		assertEquals(models.length(), readmap.readmap2Int(4));
		Envelope box = new Envelope();
		int vertices = 0;
		for (int i = 0; i < models.length(); i++) {
			JSONObject model = models.getJSONObject(i);
			JSONArray ring = model.getJSONArray("coords");
			assertEquals(model.getInt("poiId"), readmap.readmap2Int(5));
			int size = readmap.readmap2Int(6);
			// A model's index list can be longer than its ring: index j uses ring point j % ring
			// length, so extra entries repeat the start and close the ring, e.g. ring 4, size 5.
			assertTrue(size >= ring.length());
			int[] index = new int[size];
			for (int j = 0; j < size; j++) {
				index[j] = readmap.readmap2Int(7);
				int[] xy = coords[index[j]];
				JSONArray p = ring.getJSONArray(j % ring.length());
				// Coordinates come back rounded to integers.
				assertEquals(Math.round(p.getDouble(0)), xy[0]);
				assertEquals(Math.round(p.getDouble(1)), xy[1]);
				box.expandToInclude(xy[0], xy[1]);
			}
			// 首尾相接的环
			assertEquals(vertices, index[0]);
			assertArrayEquals(coords[index[0]], coords[index[size - 1]]);
			// vertices grows by the ring length, not by size, so it is the offset at which the
			// next model's indices must begin.
			vertices += ring.length();
			assertEquals(model.getInt("style"), readmap.readmap2Int(8));
			// The ninth field read is expected to be 0 for every model in this file.
			assertEquals(0, readmap.readmap2Int(9));
			assertEquals(model.getString("name"), readmap.readmap2Char());
		}
		assertEquals(vertices, coords.length);
		assertEquals(box, env);
		readmap.closemap();
		// Once the map is closed, reads return -1.
		assertEquals(-1, readmap.readmap2Int(1));
		assertEquals(floor.getInt("version"), readmap.getFileVersion(path));
		assertEquals(-1, readmap.getFileVersion(path + ".missing"));
	}
}
