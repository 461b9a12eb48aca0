package com.solrotro.core.stub;

import android.os.Handler;
import android.os.Looper;

import com.solrotro.core.callback.RTMapAdpterCallBack;
import com.solrotro.core.define.RTMapEnclosure;
import com.solrotro.core.define.RTMapModel;
import com.solrotro.core.define.RTMapPointF;
import com.solrotro.core.define.RTMapRectF;
import com.solrotro.core.define.RTMapState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

/**
 * Stand-in for the native map engine library rtmap-lib: the state of one engine instance behind
 * {@link ShadowRTMapJni} (scene, camera, overlays, flags) and its calls back to the adapter.
 * It draws nothing. Scene file format: see {@link ShadowRTMapJni}.
 * <p>
 * Camera: zoom level 0..10 with zoom scale {@link #SCALE_AT_LEVEL_0} / 2^level metres per pixel,
 * rotation 0..360 and pitch 0..90 degrees, centre in map coordinates (y down).
 * Screen point = view centre + rotate(map point - centre) / zoom scale (pitch leaves the plan as it is).
 * Animations (duration arguments) apply at once. Frames (onBeforeRender/onAfterRender) are posted to the
 * main looper, standing in for the GL thread's next frame (one frame after the latest request);
 * nativeDrawMapFrame draws one at once.
 */
public final class MapEngine {

	/** metres per pixel at zoom level 0 */
	public static final float SCALE_AT_LEVEL_0 = 2f;
	private static final int FRAME_MS = 16;

	private static final AtomicLong NEXT = new AtomicLong(1);
	private static final Map<Long, MapEngine> ENGINES = new ConcurrentHashMap<>();

	/** The engine behind a handle from nativeCreateMapEngine (RTMapView.getMapInstance()). */
	public static MapEngine of(long handle) {
		MapEngine e = ENGINES.get(handle);
		if (e == null) {
			throw new IllegalStateException("no map engine " + handle);
		}
		return e;
	}

	static long create() {
		long h = NEXT.getAndIncrement();
		ENGINES.put(h, new MapEngine());
		return h;
	}

	static void reset() {
		ENGINES.clear();
	}

	/** A scene file: version, building angle, models, floor bound (outline's box, else all coords' box). */
	static final class Scene {
		int version;
		float angle;
		RTMapModel[] models;
		RTMapRectF bound;

		/** @return the scene, or null if the file is missing or unreadable */
		static Scene read(String path) {
			try {
				JSONObject o = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
				JSONArray ms = o.getJSONArray("models");
				Scene s = new Scene();
				s.version = o.getInt("version");
				s.angle = (float) o.optDouble("angle", 0);
				s.models = new RTMapModel[ms.length()];
				List<RTMapPointF> outline = new ArrayList<>(), all = new ArrayList<>();
				for (int i = 0; i < s.models.length; i++) {
					JSONObject m = ms.getJSONObject(i);
					JSONArray c = m.getJSONArray("coords");
					RTMapPointF[] pts = new RTMapPointF[c.length()];
					float sx = 0, sy = 0;
					for (int k = 0; k < pts.length; k++) {
						pts[k] = new RTMapPointF((float) c.getJSONArray(k).getDouble(0), (float) c.getJSONArray(k).getDouble(1));
						sx += pts[k].x;
						sy += pts[k].y;
					}
					int style = m.optInt("style");
					s.models[i] = new RTMapModel(m.optString("name"), "", m.optString("category"), m.optInt("poiId"), style,
							(float) m.optDouble("height", 0), pts, new RTMapPointF(sx / pts.length, sy / pts.length), null);
					(style == 8 ? outline : all).addAll(Arrays.asList(pts));
				}
				RTMapPointF lt = new RTMapPointF(Float.MAX_VALUE, Float.MAX_VALUE), rb = new RTMapPointF(-Float.MAX_VALUE, -Float.MAX_VALUE);
				for (RTMapPointF p : outline.isEmpty() ? all : outline) {
					lt = new RTMapPointF(Math.min(lt.x, p.x), Math.min(lt.y, p.y));
					rb = new RTMapPointF(Math.max(rb.x, p.x), Math.max(rb.y, p.y));
				}
				s.bound = new RTMapRectF(lt, rb);
				return lt.x <= rb.x ? s : null;
			} catch (IOException | JSONException | RuntimeException e) {
				return null;
			}
		}
	}

	/** An overlay label (marker) as the engine received it. */
	public static final class Label {
		public String key;
		public byte[] icon;
		public int width, height;
		public boolean hasSelectImage;
		public float x, y, z, rotation, scale = 1f;
		public RTMapPointF anchor;
	}

	/** An overlay line: RTMapPolyLine type, colour as given, segment styles {from, to, style}. */
	public static final class Line {
		public RTMapPointF[] points;
		public int type;
		public float width;
		public float[] rgba;
		public final List<int[]> segments = new ArrayList<>();
	}

	/** An overlay enclosure: RTMapEnclosure type, fill and border rgba 0..255. */
	public static final class Enclosure {
		public int type;
		public RTMapPointF center;
		public float radius, borderWidth;
		public RTMapPointF[] vertexes;
		public float[] fill, border;

		boolean contains(float x, float y) {
			if (type == RTMapEnclosure.CIRCLE_ENCLOSURE) {
				return center != null && Math.hypot(x - center.x, y - center.y) <= radius;
			}
			return inPolygon(vertexes, x, y);
		}
	}

	static boolean inPolygon(RTMapPointF[] polygon, float x, float y) {
		return polygon != null && polygon.length > 2
				&& RTMapModel.inPolygon(new RTMapModel("", "", "", 0, 0, 0, polygon, null, null), x, y);
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Runnable frameTask = this::draw;
	private float flyX, flyY; // glide, metres per ms
	private long nextOverlayId = 1;
	RTMapAdpterCallBack adapter;
	Scene scene;
	String scenePath, stylePath;
	boolean destroyed, pickupEnable = true, pickupHighlight = true, labelsAllowed = true, labelsIconFirst = true;
	int lockCount, frames, highlightedPoiId = -1, viewX, viewY, viewWidth, viewHeight;
	float level = 5f, rotation, pitch, centerX, centerY, centerZ;
	final boolean[] gestures = {true, true, true, true, true, true, true, true, true};
	/** overlays by id */
	public final Map<Long, Label> labels = new LinkedHashMap<>();
	public final Map<Long, Line> lines = new LinkedHashMap<>();
	public final Map<Long, Enclosure> enclosures = new LinkedHashMap<>();

	private MapEngine() {
	}

	/** Asks for a frame on the main looper. */
	void requestFrame() {
		mainHandler.removeCallbacks(frameTask);
		if (!destroyed) {
			mainHandler.post(frameTask);
		}
	}

	/** One frame: onBeforeRender, a glide step, onAfterRender. Nothing while locked or destroyed. */
	long draw() {
		if (destroyed || lockCount > 0 || adapter == null) {
			return frames;
		}
		frames++;
		adapter.onBeforeRender(state());
		if (flyX != 0 || flyY != 0) {
			centerX += flyX * FRAME_MS;
			centerY += flyY * FRAME_MS;
			flyX *= 0.8f;
			flyY *= 0.8f;
			if (Math.hypot(flyX, flyY) * FRAME_MS < 0.01) {
				flyX = flyY = 0;
			}
			requestFrame();
		}
		adapter.onAfterRender(state());
		return frames;
	}

	/** Loads a scene file: loading progress per model up to 100, then a frame. */
	boolean load(String path) {
		Scene s = path == null ? null : Scene.read(path);
		if (s == null) {
			return false;
		}
		scene = s;
		scenePath = path;
		highlightedPoiId = -1;
		overallView();
		for (int i = 1; adapter != null && i <= s.models.length; i++) {
			adapter.onMapLoading(100f * i / s.models.length);
		}
		requestFrame();
		return true;
	}

	// ---------------------------------------------------------------- state, read by tests

	public float zoomLevel() {
		return level;
	}

	/** metres per pixel */
	public float zoomScale() {
		return (float) (SCALE_AT_LEVEL_0 / Math.pow(2, level));
	}

	public float rotation() {
		return rotation;
	}

	public float pitch() {
		return pitch;
	}

	/** map coordinates, y down */
	public RTMapPointF center() {
		return new RTMapPointF(centerX, centerY, centerZ);
	}

	public String scenePath() {
		return scenePath;
	}

	public String stylePath() {
		return stylePath;
	}

	public boolean labelsAllowed() {
		return labelsAllowed;
	}

	public boolean labelsIconFirst() {
		return labelsIconFirst;
	}

	/** poiId of the model last picked with highlight on, -1 if none */
	public int highlightedPoiId() {
		return highlightedPoiId;
	}

	// ---------------------------------------------------------------- camera

	void zoomTo(float l) {
		level = Math.max(0f, Math.min(10f, l));
		requestFrame();
	}

	void rotateTo(float angle) {
		rotation = ((angle % 360f) + 360f) % 360f;
		requestFrame();
	}

	void pitchTo(float angle) {
		pitch = Math.max(0f, Math.min(90f, angle));
		requestFrame();
	}

	void moveTo(float x, float y, float z) {
		centerX = x;
		centerY = y;
		centerZ = z;
		requestFrame();
	}

	/** A glide after a fling: the drag's map delta as (x, -y) and its speed (map units per ms). */
	void fly(float dx, float dyUp, float speed) {
		double len = Math.hypot(dx, dyUp);
		if (len > 0 && Double.isFinite(len) && speed > 0 && Float.isFinite(speed)) {
			flyX = (float) (-dx / len * speed);
			flyY = (float) (dyUp / len * speed);
			requestFrame();
		}
	}

	void stopFly() {
		flyX = flyY = 0;
	}

	RTMapState state() {
		double d = zoomScale() * 1000, p = Math.toRadians(pitch), r = Math.toRadians(rotation);
		RTMapPointF eye = new RTMapPointF((float) (centerX + d * Math.sin(p) * Math.sin(r)),
				(float) -(centerY + d * Math.sin(p) * Math.cos(r)), (float) (centerZ + d * Math.cos(p)));
		return new RTMapState(rotation, pitch, zoomScale(), frames, eye, new RTMapPointF(centerX, -centerY, centerZ));
	}

	RTMapPointF toScreen(float x, float y) {
		double r = Math.toRadians(rotation), s = zoomScale(), dx = x - centerX, dy = y - centerY;
		return new RTMapPointF((float) (viewX + viewWidth / 2.0 + (dx * Math.cos(r) - dy * Math.sin(r)) / s),
				(float) (viewY + viewHeight / 2.0 + (dx * Math.sin(r) + dy * Math.cos(r)) / s));
	}

	RTMapPointF toMap(float sx, float sy) {
		double r = Math.toRadians(rotation), s = zoomScale();
		double ex = sx - viewX - viewWidth / 2.0, ey = sy - viewY - viewHeight / 2.0;
		return new RTMapPointF((float) (centerX + s * (ex * Math.cos(r) + ey * Math.sin(r))),
				(float) (centerY + s * (-ex * Math.sin(r) + ey * Math.cos(r))));
	}

	void overallView() {
		if (scene != null) {
			RTMapPointF lt = scene.bound.leftTop, rb = scene.bound.rightBottom;
			fit(new RTMapPointF[]{lt, new RTMapPointF(rb.x, lt.y), rb, new RTMapPointF(lt.x, rb.y)},
					viewX, viewY, viewWidth, viewHeight);
		}
	}

	/** Zooms and centres so that the points fill the screen rectangle; rotation and pitch stay. */
	void fit(RTMapPointF[] points, float rx, float ry, float rw, float rh) {
		if (points == null || points.length == 0) {
			return;
		}
		double r = Math.toRadians(rotation), c = Math.cos(r), s = Math.sin(r);
		double minU = Double.MAX_VALUE, maxU = -Double.MAX_VALUE, minV = Double.MAX_VALUE, maxV = -Double.MAX_VALUE;
		for (RTMapPointF p : points) { // the points in screen-aligned axes
			double u = p.x * c - p.y * s, v = p.x * s + p.y * c;
			minU = Math.min(minU, u);
			maxU = Math.max(maxU, u);
			minV = Math.min(minV, v);
			maxV = Math.max(maxV, v);
		}
		double need = Math.max(rw > 0 ? (maxU - minU) / rw : 0, rh > 0 ? (maxV - minV) / rh : 0);
		if (need > 0) {
			zoomTo((float) (Math.log(SCALE_AT_LEVEL_0 / need) / Math.log(2)));
		}
		double scale = zoomScale();
		double u = (minU + maxU) / 2 - (rx + rw / 2.0 - viewX - viewWidth / 2.0) * scale;
		double v = (minV + maxV) / 2 - (ry + rh / 2.0 - viewY - viewHeight / 2.0) * scale;
		moveTo((float) (u * c + v * s), (float) (-u * s + v * c), centerZ);
	}

	/** The highest model (outline excluded) under the screen point; sets its intersection, calls onPickup. */
	RTMapModel pickup(float sx, float sy) {
		if (!pickupEnable || scene == null) {
			return null;
		}
		RTMapPointF p = toMap(sx, sy);
		RTMapModel hit = null;
		for (RTMapModel m : scene.models) {
			if (m.mStyle != 8 && RTMapModel.inPolygon(m, p.x, p.y) && (hit == null || m.mWallHeight >= hit.mWallHeight)) {
				hit = m;
			}
		}
		if (hit != null) {
			hit.setInterSection(new RTMapPointF(p.x, p.y, hit.mWallHeight));
			if (pickupHighlight) {
				highlightedPoiId = hit.mPoiID;
				requestFrame();
			}
			if (adapter != null) {
				adapter.onPickup(hit);
			}
		}
		return hit;
	}

	// ---------------------------------------------------------------- overlays

	<T> long add(Map<Long, T> map, T overlay) {
		long id = nextOverlayId++;
		map.put(id, overlay);
		requestFrame();
		return id;
	}

	/** Applies a change to the overlay with this id, if there is one. */
	<T> void change(Map<Long, T> map, long id, Consumer<T> change) {
		T overlay = map.get(id);
		if (overlay != null) {
			change.accept(overlay);
			requestFrame();
		}
	}

	/** id 0 removes all */
	void remove(Map<Long, ?> map, long id) {
		if (id == 0) {
			map.clear();
		} else {
			map.remove(id);
		}
		requestFrame();
	}
}
