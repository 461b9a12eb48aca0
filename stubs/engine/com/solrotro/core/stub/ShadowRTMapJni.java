package com.solrotro.core.stub;

import com.solrotro.core.RTMapJni;
import com.solrotro.core.define.RTMapModel;
import com.solrotro.core.define.RTMapPointF;
import com.solrotro.core.define.RTMapRectF;
import com.solrotro.core.define.RTMapState;
import com.solrotro.core.guesture.RTMapGuestureRecognizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;

/**
 * Stand-in for the native map engine library rtmap-lib: Robolectric shadow of the 56 natives of
 * {@link RTMapJni} (called on texture./surface.RTMapRenderer). It draws nothing but keeps real state
 * computed from its input ({@link MapEngine}) and calls the adapter (RTMapAdpterCallBack) back as the
 * engine does: onMapLoading, onBeforeRender/onAfterRender, onPickup.
 * <p>
 * Scene file (this stand-in's own format, plain JSON, UTF-8):
 * <pre>
 * {"version": 2, "angle": 15, "models": [
 *   {"poiId": 0, "name": "外框", "category": "", "style": 8, "height": 0, "coords": [[0,0],[200,0],[200,100],[0,100]]},
 *   {"poiId": 1, "name": "地面", "category": "", "style": 0, "height": 0, "coords": [[0,0],[200,0],[200,100],[0,100]]},
 *   {"poiId": 101, "name": "星巴克", "category": "咖啡", "style": 1, "height": 3, "coords": [[10,10],[40,10],[40,30],[10,30]]}]}
 * </pre>
 * version: scene data version; angle: building towards angle (degrees); models: poiId, name, category,
 * style (8 = floor outline), height (wall height, metres), coords (polygon vertices, metres, x right,
 * y down, not closed). A model's centre is the mean of its coords; the name "地面" is the ground.
 * The floor bound is the outline's bounding box (all coords if there is no outline).
 * Map points crossing the natives carry y down, except RTMapState.mLookAtPostion/mEyePostion (y negated).
 * <p>
 * Arguments are read as RTMapView passes them where that differs from the native parameter names:
 * rotate/rotateTo take the angle in originY; addOverlayLine/removeOverlayLine/setOverlayLineColor get the
 * line type in linesNumber/animationTime/index; enclosures get fill rgba, border rgba, border width in
 * the order lineWidth..polygonAlpha; setOverlayEnclosureColor gets fill then border; setOverlayLabelImage
 * gets the anchor in scaleX/scaleY and the duration in styleType.
 */
@Implements(value = RTMapJni.class, isInAndroidSdk = false)
public class ShadowRTMapJni {

	private static MapEngine e(long handle) {
		return MapEngine.of(handle);
	}

	@Resetter
	public static void reset() {
		MapEngine.reset();
	}

	@Implementation
	protected long nativeCreateMapEngine() {
		return MapEngine.create();
	}

	@Implementation
	protected void nativeInit(long mapEngine, String cacheDir, int windowWidth, int windowHeight, float dpi, long resource) {
		MapEngine m = e(mapEngine);
		m.viewWidth = windowWidth;
		m.viewHeight = windowHeight;
		m.adapter = ShadowRTMapAdpterCallBack.find(resource);
	}

	@Implementation
	protected long nativeResizeMapFrame(long mapEngine, int x, int y, int width, int height) {
		MapEngine m = e(mapEngine);
		m.viewX = x;
		m.viewY = y;
		m.viewWidth = width;
		m.viewHeight = height;
		m.requestFrame();
		return mapEngine;
	}

	@Implementation
	protected long nativeDrawMapFrame(long mapEngine) {
		return e(mapEngine).draw();
	}

	@Implementation
	protected void nativeDestoryMapEngine(long mapEngine) {
		MapEngine m = e(mapEngine);
		m.destroyed = true;
		m.labels.clear();
		m.lines.clear();
		m.enclosures.clear();
	}

	@Implementation
	protected boolean nativeLoadScene(long mapEngine, String scene) {
		return e(mapEngine).load(scene);
	}

	@Implementation
	protected boolean nativeLoadSceneFromJson(long mapEngine, String scene) {
		return e(mapEngine).load(scene);
	}

	@Implementation
	protected void nativeShowLabelsAllow(long mapEngine, boolean show) {
		e(mapEngine).labelsAllowed = show;
		e(mapEngine).requestFrame();
	}

	@Implementation
	protected void nativeShowLabelsIconFirst(long mapEngine, boolean show) {
		e(mapEngine).labelsIconFirst = show;
		e(mapEngine).requestFrame();
	}

	/** true if the style file exists */
	@Implementation
	protected boolean nativeLoadStyle(long mapEngine, String style) {
		if (style == null || !new File(style).isFile()) {
			return false;
		}
		e(mapEngine).stylePath = style;
		e(mapEngine).requestFrame();
		return true;
	}

	/** the scene file's version, -1 if missing or unreadable */
	@Implementation
	protected int nativeGetSceneDataVersion(long mapEngine, String scene) {
		MapEngine.Scene s = scene == null ? null : MapEngine.Scene.read(scene);
		return s == null ? -1 : s.version;
	}

	/** no frames while locked */
	@Implementation
	protected void nativeMapLock(long mapEngine) {
		e(mapEngine).lockCount++;
	}

	@Implementation
	protected void nativeMapUnlock(long mapEngine) {
		MapEngine m = e(mapEngine);
		if (m.lockCount > 0 && --m.lockCount == 0) {
			m.requestFrame();
		}
	}

	@Implementation
	protected void nativeSetGestureEnable(long mapEngine, int type, boolean enable) {
		if (type >= 0 && type < e(mapEngine).gestures.length) {
			e(mapEngine).gestures[type] = enable;
		}
	}

	@Implementation
	protected boolean nativeGetGestureEnable(long mapEngine, int type) {
		return type >= 0 && type < e(mapEngine).gestures.length && e(mapEngine).gestures[type];
	}

	@Implementation
	protected void nativeSetPickupEnable(long mapEngine, boolean enable, boolean allowhighlight) {
		e(mapEngine).pickupEnable = enable;
		e(mapEngine).pickupHighlight = allowhighlight;
	}

	@Implementation
	protected void nativeSetRotateEnable(long mapEngine, boolean enable) {
		nativeSetGestureEnable(mapEngine, RTMapGuestureRecognizer.GESTURE_ROTATE, enable);
	}

	@Implementation
	protected void nativeRotate(long mapEngine, float offset, float originX, float originY, int duration) {
		e(mapEngine).rotateTo(e(mapEngine).rotation + originY);
	}

	@Implementation
	protected void nativeRotateTo(long mapEngine, float toAngle, float originX, float originY, int duration) {
		e(mapEngine).rotateTo(originY);
	}

	@Implementation
	protected void nativeSetPitchEnable(long mapEngine, boolean enable) {
		nativeSetGestureEnable(mapEngine, RTMapGuestureRecognizer.GESTURE_PITCH, enable);
	}

	@Implementation
	protected void nativePitch(long mapEngine, float offset, int duration) {
		e(mapEngine).pitchTo(e(mapEngine).pitch + offset);
	}

	@Implementation
	protected void nativePitchTo(long mapEngine, float toAngle, int duration) {
		e(mapEngine).pitchTo(toAngle);
	}

	@Implementation
	protected void nativeSetZoomEnable(long mapEngine, boolean enable) {
		nativeSetGestureEnable(mapEngine, RTMapGuestureRecognizer.GESTURE_ZOOM, enable);
	}

	/** offset multiplies the metres per pixel: &lt; 1 zooms in */
	@Implementation
	protected void nativeZoom(long mapEngine, float offset, int duration) {
		if (offset > 0) {
			e(mapEngine).zoomTo(e(mapEngine).level - (float) (Math.log(offset) / Math.log(2)));
		}
	}

	@Implementation
	protected void nativeSetZoomLevel(long mapEngine, float level, int duration) {
		e(mapEngine).zoomTo(level);
	}

	@Implementation
	protected float nativeZoomLevel(long mapEngine) {
		return e(mapEngine).level;
	}

	@Implementation
	protected void nativeSetMoveEnable(long mapEngine, boolean enable) {
		nativeSetGestureEnable(mapEngine, RTMapGuestureRecognizer.GESTURE_PAN, enable);
	}

	@Implementation
	protected void nativeMove(long mapEngine, float offsetX, float offsetY, float offsetZ, int duration) {
		MapEngine m = e(mapEngine);
		m.moveTo(m.centerX + offsetX, m.centerY + offsetY, m.centerZ + offsetZ);
	}

	@Implementation
	protected void nativeMoveToXY(long mapEngine, float toX, float toY, int duration) {
		e(mapEngine).moveTo(toX, toY, e(mapEngine).centerZ);
	}

	@Implementation
	protected void nativeMoveToXYZ(long mapEngine, float toX, float toY, float toZ, int duration) {
		e(mapEngine).moveTo(toX, toY, toZ);
	}

	@Implementation
	protected void nativeTranslationFly(long mapEngine, float tox, float toy, float toz, float speed) {
		e(mapEngine).fly(tox, toy, speed);
	}

	@Implementation
	protected void nativeStopTranslationFly(long mapEngine) {
		e(mapEngine).stopFly();
	}

	@Implementation
	protected RTMapState nativeMapState(long mapEngine) {
		return e(mapEngine).state();
	}

	/** null before a scene is loaded */
	@Implementation
	protected RTMapRectF nativeFloorBound(long mapEngine) {
		MapEngine.Scene s = e(mapEngine).scene;
		return s == null ? null : new RTMapRectF(new RTMapPointF(s.bound.leftTop.x, s.bound.leftTop.y),
				new RTMapPointF(s.bound.rightBottom.x, s.bound.rightBottom.y));
	}

	@Implementation
	protected float nativeBuildingTowardsAngle(long mapEngine) {
		MapEngine.Scene s = e(mapEngine).scene;
		return s == null ? 0 : s.angle;
	}

	@Implementation
	protected RTMapModel[] nativeGetModels(long mapEngine) {
		MapEngine.Scene s = e(mapEngine).scene;
		return s == null ? new RTMapModel[0] : s.models.clone();
	}

	@Implementation
	protected RTMapPointF nativeConvertScreenToMap(long mapEngine, float x, float y) {
		return e(mapEngine).toMap(x, y);
	}

	@Implementation
	protected RTMapPointF nativeConvertMapToScreen(long mapEngine, float offsetX, float offsetY, float offsetZ) {
		return e(mapEngine).toScreen(offsetX, offsetY);
	}

	@Implementation
	protected RTMapModel nativePickup(long mapEngine, float x, float y) {
		return e(mapEngine).pickup(x, y);
	}

	@Implementation
	protected void nativeOverallView(long mapEngine) {
		e(mapEngine).overallView();
	}

	@Implementation
	protected void nativeOverallViewMapPointsInScreenRect(long mapEngine, RTMapPointF[] atleast2Points, float screenX,
			float screenY, float screenWidth, float screenHeight, int duration) {
		e(mapEngine).fit(atleast2Points, screenX, screenY, screenWidth, screenHeight);
	}

	@Implementation
	protected long nativeAddOverlayLabel(long mapEngine, String identify, byte[] iconData, int iconWidth, int iconHeight,
			byte[] back, int backWidth, int backHeight, RTMapPointF position, RTMapPointF iconScale, RTMapPointF iconCenter) {
		if (iconData == null || position == null) {
			return 0;
		}
		MapEngine.Label l = new MapEngine.Label();
		l.key = identify;
		l.icon = iconData;
		l.width = iconWidth;
		l.height = iconHeight;
		l.hasSelectImage = back != null;
		l.x = position.x;
		l.y = position.y;
		l.z = position.z;
		l.anchor = iconScale;
		return e(mapEngine).add(e(mapEngine).labels, l);
	}

	@Implementation
	protected void nativeRemoveOverlayLabel(long mapEngine, long markerId) {
		e(mapEngine).remove(e(mapEngine).labels, markerId);
	}

	@Implementation
	protected void nativeSetOverlayLabelPosition(long mapEngine, long markerId, float x, float y, float z, int duration) {
		e(mapEngine).change(e(mapEngine).labels, markerId, l -> {
			l.x = x;
			l.y = y;
			l.z = z;
		});
	}

	@Implementation
	protected void nativeSetOverlayLabelRotate(long mapEngine, long markerId, float angle, int duration) {
		e(mapEngine).change(e(mapEngine).labels, markerId, l -> l.rotation = angle);
	}

	@Implementation
	protected void nativeSetOverlayLabelScale(long mapEngine, long markerId, float scale, int duration) {
		e(mapEngine).change(e(mapEngine).labels, markerId, l -> l.scale = scale);
	}

	@Implementation
	protected void nativeSetOverlayLabelImage(long mapEngine, long markerId, String key, byte[] image, int width, int height,
			float scaleX, float scaleY, int styleType) {
		e(mapEngine).change(e(mapEngine).labels, markerId, l -> {
			l.key = key;
			l.icon = image;
			l.width = width;
			l.height = height;
			l.anchor = new RTMapPointF(scaleX, scaleY);
		});
	}

	@Implementation
	protected long nativeAddOverlayLine(long mapEngine, RTMapPointF[] lines, int linesNumber, float lineWidth, float red,
			float green, float blue, float alpha) {
		if (lines == null || lines.length < 2) {
			return 0;
		}
		MapEngine.Line l = new MapEngine.Line();
		l.points = lines.clone();
		l.type = linesNumber;
		l.width = lineWidth;
		l.rgba = new float[]{red, green, blue, alpha};
		return e(mapEngine).add(e(mapEngine).lines, l);
	}

	@Implementation
	protected void nativeRemoveOverlayLine(long mapEngine, long lineId, int animationTime) {
		e(mapEngine).remove(e(mapEngine).lines, lineId);
	}

	@Implementation
	protected void nativeSetOverlayLineColor(long mapEngine, long lineId, int index, float red, float green, float blue, float alpha) {
		e(mapEngine).change(e(mapEngine).lines, lineId, l -> l.rgba = new float[]{red, green, blue, alpha});
	}

	@Implementation
	protected void nativeSetOverlayLineSegmentStyle(long mapEngine, long lineId, int index, int style, int k, int m) {
		e(mapEngine).change(e(mapEngine).lines, lineId, l -> l.segments.add(new int[]{k, m, style}));
	}

	@Implementation
	protected long nativeAddOverlayEnclosure(long mapEngine, int vertexAuth, RTMapPointF center, float radius, RTMapPointF[] vertexes,
			float lineWidth, float lineRed, float lineGreen, float lineBlue, float lineAlpha, float polygonRed, float polygonGreen,
			float polygonBlue, float polygonAlpha) {
		MapEngine.Enclosure en = new MapEngine.Enclosure();
		en.type = vertexAuth;
		en.center = center;
		en.radius = radius;
		en.vertexes = vertexes == null ? null : vertexes.clone();
		en.fill = new float[]{lineWidth, lineRed, lineGreen, lineBlue};
		en.border = new float[]{lineAlpha, polygonRed, polygonGreen, polygonBlue};
		en.borderWidth = polygonAlpha;
		return e(mapEngine).add(e(mapEngine).enclosures, en);
	}

	@Implementation
	protected void nativeRemoveOverlayEnclosure(long mapEngine, long enclosureId) {
		e(mapEngine).remove(e(mapEngine).enclosures, enclosureId);
	}

	@Implementation
	protected void nativeSetOverlayEnclosureColor(long mapEngine, long enclosureId, float lineRed, float lineGreen, float lineBlue,
			float lineAlpha, float pylygonRed, float pylygonGreen, float pylygonBlue, float pylygonAlpha) {
		e(mapEngine).change(e(mapEngine).enclosures, enclosureId, en -> {
			en.fill = new float[]{lineRed, lineGreen, lineBlue, lineAlpha};
			en.border = new float[]{pylygonRed, pylygonGreen, pylygonBlue, pylygonAlpha};
		});
	}

	@Implementation
	protected boolean nativeIsPointInEnclosure(long mapEngine, float convertToScenePointX, float convertToScenePointY, long enclosureId) {
		MapEngine.Enclosure en = e(mapEngine).enclosures.get(enclosureId);
		return en != null && en.contains(convertToScenePointX, convertToScenePointY);
	}

	@Implementation
	protected boolean nativeIsPointInPolygon(long mapEngine, float convertToScenePointX, float convertToScenePointY, RTMapPointF[] polygon) {
		return MapEngine.inPolygon(polygon, convertToScenePointX, convertToScenePointY);
	}
}
