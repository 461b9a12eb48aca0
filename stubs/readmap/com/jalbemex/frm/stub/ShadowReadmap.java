package com.jalbemex.frm.stub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native vector-map reader library {@code MapInterfaceSo} (the 8 static natives of
 * {@code com.jalbemex.frm.vmap.readmap}), as a Robolectric shadow. It reads the shared JSON floor file
 * ({"version", "angle", "models": [{"poiId", "name", "style", "coords": [[x,y],…]}, …]}):
 * coords = all model vertices in file order (rounded to int); one shape per model with id = poiId,
 * the indices of its vertices in coords as a closed ring (first index repeated at the end, as
 * MapShape.computeCentroid/computeBounds expect), style, layer 0 and name; envelope = bounding box of all coords.
 * <p>
 * {@code readmap2Int(type)} is a cursor reader in the order MapData.loadMap reads:
 * 1 coord count, 2 x of the next coord, 3 its y (then the coord cursor moves on), 4 shape count,
 * 5 id of the next shape, 6 its index count, 7 its next index, 8 its style, 9 its layer;
 * {@code readmap2Char()} gives the current shape's name. Unknown types, or nothing loaded, give -1.
 */
@Implements(className = "com.jalbemex.frm.vmap.readmap")
public class ShadowReadmap {

	private static final String SO_VERSION = "MapInterfaceSo-stand-in 1.0";

	private static int[][] coords;
	private static Shape[] shapes;
	private static int[] envelope;
	private static int angle;
	private static int coordCursor;
	private static int shapeCursor;
	private static int indexCursor;

	private static final class Shape {
		int id;
		int style;
		String name;
		int[] indexes;
	}

	@Implementation
	protected static void init(String path) {
		closemap();
		JSONObject floor = readFile(path);
		if (floor == null) {
			return;
		}
		List<int[]> points = new ArrayList<>();
		JSONArray models = floor.optJSONArray("models");
		int count = models == null ? 0 : models.length();
		Shape[] read = new Shape[count];
		try {
			for (int i = 0; i < count; i++) {
				JSONObject model = models.getJSONObject(i);
				JSONArray ring = model.getJSONArray("coords");
				Shape shape = new Shape();
				shape.id = model.optInt("poiId");
				shape.style = model.optInt("style");
				shape.name = model.optString("name", "");
				int first = points.size();
				for (int j = 0; j < ring.length(); j++) {
					JSONArray xy = ring.getJSONArray(j);
					points.add(new int[] { (int) Math.round(xy.getDouble(0)), (int) Math.round(xy.getDouble(1)) });
				}
				int n = ring.length();
				boolean closed = n > 1 && Arrays.equals(points.get(first), points.get(first + n - 1));
				shape.indexes = new int[closed || n == 0 ? n : n + 1];
				for (int j = 0; j < shape.indexes.length; j++) {
					shape.indexes[j] = first + j % n;
				}
				read[i] = shape;
			}
		} catch (JSONException e) {
			return;
		}
		int[] box = points.isEmpty() ? new int[4]
				: new int[] { Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE };
		for (int[] p : points) {
			box[0] = Math.min(box[0], p[0]);
			box[1] = Math.min(box[1], p[1]);
			box[2] = Math.max(box[2], p[0]);
			box[3] = Math.max(box[3], p[1]);
		}
		coords = points.toArray(new int[0][]);
		shapes = read;
		envelope = box;
		angle = floor.optInt("angle");
	}

	@Implementation
	protected static int readmap2Int(int type) {
		if (coords == null) {
			return -1;
		}
		Shape shape = shapeCursor >= 0 && shapeCursor < shapes.length ? shapes[shapeCursor] : null;
		switch (type) {
		case 1:
			coordCursor = 0;
			return coords.length;
		case 2:
			return coordCursor < coords.length ? coords[coordCursor][0] : -1;
		case 3:
			return coordCursor < coords.length ? coords[coordCursor++][1] : -1;
		case 4:
			shapeCursor = -1;
			return shapes.length;
		case 5:
			indexCursor = 0;
			return ++shapeCursor < shapes.length ? shapes[shapeCursor].id : -1;
		case 6:
			return shape == null ? -1 : shape.indexes.length;
		case 7:
			return shape == null || indexCursor >= shape.indexes.length ? -1 : shape.indexes[indexCursor++];
		case 8:
			return shape == null ? -1 : shape.style;
		case 9:
			return shape == null ? -1 : 0;
		default:
			return -1;
		}
	}

	@Implementation
	protected static String readmap2Char() {
		return coords == null || shapeCursor < 0 || shapeCursor >= shapes.length ? null : shapes[shapeCursor].name;
	}

	/** 1 minX, 2 minY, 3 maxX, 4 maxY of the loaded floor; -1 otherwise. */
	@Implementation
	protected static int readEnve(int num) {
		return envelope == null || num < 1 || num > 4 ? -1 : envelope[num - 1];
	}

	@Implementation
	protected static int getMapAngle() {
		return coords == null ? 0 : angle;
	}

	/** The floor file's version, -1 if it is missing or unreadable. */
	@Implementation
	protected static int getFileVersion(String filename) {
		JSONObject floor = readFile(filename);
		return floor == null ? -1 : floor.optInt("version", -1);
	}

	@Implementation
	protected static String soVersion() {
		return SO_VERSION;
	}

	@Implementation
	protected static void closemap() {
		coords = null;
		shapes = null;
		envelope = null;
		angle = 0;
		coordCursor = 0;
		shapeCursor = -1;
		indexCursor = 0;
	}

	private static JSONObject readFile(String path) {
		try {
			return path == null ? null : new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			return null;
		}
	}
}
