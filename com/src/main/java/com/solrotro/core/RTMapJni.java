/*
 * Declares the Java side of a native map engine as JNI entry points, with no Java logic of its
 * own. nativeCreateMapEngine returns a long handle, and every other native call takes that handle
 * as its first argument, so it must be created before the others are used. Overlay calls return
 * further long ids that the matching set and remove calls take back. Subclasses supply
 * getMapInstance and initMap to expose the handle and start the map with a callback.
 */
package com.solrotro.core;

import com.solrotro.core.callback.RTMapAdpterCallBack;
import com.solrotro.core.define.RTMapModel;
import com.solrotro.core.define.RTMapPointF;
import com.solrotro.core.define.RTMapRectF;
import com.solrotro.core.define.RTMapState;

public abstract class RTMapJni {
    
    // actual methods are implemented in C side.

    public native long nativeCreateMapEngine();
    
    /**
     * Receives the handle together with a cache directory, window size in pixels, density and a
     * second long.
     */
    public native void nativeInit(
			long mapEngine, String cacheDir, int windowWidth, int windowHeight, float dpi, long resource);
    
    public native long nativeResizeMapFrame(long mapEngine, int x, int y, int width, int height);
    
    public native long nativeDrawMapFrame(long mapEngine);
    
    /**
     * Takes the same handle that nativeCreateMapEngine returned.
     */
    public native void nativeDestoryMapEngine(long mapEngine);
    
    /**
     * Both scene loaders report success as a boolean; one takes a scene string and the other a
     * JSON string.
     */
    public native boolean nativeLoadScene(long mapEngine, String scene);

    public native boolean nativeLoadSceneFromJson(long mapEngine, String scene);

    public native void nativeShowLabelsAllow(long mapEngine, boolean show); 

    public native void nativeShowLabelsIconFirst(long mapEngine, boolean show);
    
    public native boolean nativeLoadStyle(long mapEngine, String style);
    
    public native int nativeGetSceneDataVersion(long mapEngine, String scene);
       
       
    /**
     * Abstract, so each subclass decides which engine handle it hands out.
     */
    public abstract long getMapInstance();

    /**
     * Map startup goes through the subclass, which receives the adapter callback.
     */
    public abstract void initMap(RTMapAdpterCallBack cb);
    
    
    /**
     * Declared as a pair with nativeMapUnlock; both take only the handle.
     */
    public native void nativeMapLock(long mapEngine);
    
    public native void nativeMapUnlock(long mapEngine);
    
    /**
     * The gesture kind is an int code shared by the setter and nativeGetGestureEnable.
     */
    public native void nativeSetGestureEnable(long mapEngine, int type, boolean enable);
    
    public native boolean nativeGetGestureEnable(long mapEngine, int type);
    
    public native void nativeSetPickupEnable(long mapEngine, boolean enable, boolean allowhighlight);
    
    public native void nativeSetRotateEnable(long mapEngine, boolean enable);
    
    /**
     * nativeRotate takes an offset, while nativeRotateTo on the next method takes a target angle;
     * both take an int duration.
     */
    public native void nativeRotate(long mapEngine, float offset, float originX, float originY, int duration);
    
    public native void nativeRotateTo(long mapEngine, float toAngle, float originX, float originY, int duration);
    
    public native void nativeSetPitchEnable(long mapEngine, boolean enable);
    
    /**
     * Pitch, zoom and move follow the same pattern: an enable switch, a relative offset call and
     * an absolute target call.
     */
    public native void nativePitch(long mapEngine, float offset, int duration);
    
    public native void nativePitchTo(long mapEngine, float toAngle, int duration);
    
    public native void nativeSetZoomEnable(long mapEngine, boolean enable);
    
    public native void nativeZoom(long mapEngine, float offset, int duration);
    
    public native void nativeSetZoomLevel(long mapEngine, float level, int duration);
    
    public native float nativeZoomLevel(long mapEngine);
    
    public native void nativeSetMoveEnable(long mapEngine, boolean enable);
    
    public native void nativeMove(long mapEngine, float offsetX, float offsetY, float offsetZ, int duration);
    
    public native void nativeMoveToXY(long mapEngine, float toX, float toY, int duration);
    
    public native void nativeMoveToXYZ(long mapEngine, float toX, float toY, float toZ, int duration);
    
    /**
     * Takes a speed instead of a duration; nativeStopTranslationFly takes only the handle.
     */
    public native void nativeTranslationFly(long mapEngine, float tox, float toy, float toz, float speed);
    
    public native void nativeStopTranslationFly(long mapEngine);
    
    public native RTMapState nativeMapState(long mapEngine);
    
    public native RTMapRectF nativeFloorBound(long mapEngine);
    
    public native float nativeBuildingTowardsAngle(long mapEngine);
    
    public native RTMapModel[] nativeGetModels(long mapEngine);
    
    /**
     * The two converters go in opposite directions: screen x and y in, or map x, y and z out to
     * the screen.
     */
    public native RTMapPointF nativeConvertScreenToMap(long mapEngine, float x, float y);
    
    public native RTMapPointF nativeConvertMapToScreen(long mapEngine, float offsetX, float offsetY, float offsetZ);
    
    public native RTMapModel nativePickup(long mapEngine, float x, float y);
    
    public native void nativeOverallView(long mapEngine);
    
	/**
	 * The array parameter's name asks for at least two points, and the screen rectangle is given
	 * as origin plus size.
	 */
	public native void nativeOverallViewMapPointsInScreenRect(long mapEngine, RTMapPointF[] atleast2Points, float screenX,
			float screenY, float screenWidth, float screenHeight, int duration);
    
    /**
     * The returned long is the kind of id that the markerId methods below take.
     */
    public native long nativeAddOverlayLabel(long mapEngine, String identify,
			byte[] iconData, int iconWidth, int iconHeight, byte[] back, int backWidth, int backHeight,
			RTMapPointF position, RTMapPointF iconScale,
			RTMapPointF iconCenter);
    
    public native void nativeRemoveOverlayLabel(long mapEngine, long markerId);
    
    public native void nativeSetOverlayLabelPosition(long mapEngine, long markerId, float x, float y, float z, int duration);
    
    public native void nativeSetOverlayLabelRotate(long mapEngine, long markerId, float angle, int duration);
    
    public native void nativeSetOverlayLabelScale(long mapEngine, long markerId, float scale, int duration);
    
    /**
     * Besides the marker id, takes a string key, raw image bytes with their size, a scale pair and
     * an int style.
     */
    public native void nativeSetOverlayLabelImage(long mapEngine, long markerId , String key, byte[] image, int width, int height, float scaleX, float scaleY, int styleType);
    
    /**
     * Color is passed as four float components; linesNumber travels next to the array.
     */
    public native long nativeAddOverlayLine(long mapEngine, RTMapPointF[] lines, int linesNumber, float lineWidth, float red, float green, float blue, float alpha);
    
    public native void nativeRemoveOverlayLine(long mapEngine, long lineId, int animationTime);
    
    public native void nativeSetOverlayLineColor(long mapEngine, long lineId, int index, float red, float green, float blue, float alpha);
    
    /**
     * The index picks the part of the line to change, as in nativeSetOverlayLineColor.
     */
    public native void nativeSetOverlayLineSegmentStyle(long mapEngine, long lineId, int index, int style, int k, int m);

    /**
     * Takes both a center and radius and a vertex array, with separate line and fill colors;
     * returns the id that the enclosureId methods take.
     */
    public native long nativeAddOverlayEnclosure(long mapEngine, int vertexAuth, RTMapPointF center, float radius, RTMapPointF[] vertexes, float lineWidth, float lineRed, float lineGreen, float lineBlue, float lineAlpha, float polygonRed, float polygonGreen, float polygonBlue, float polygonAlpha);

    public native void nativeRemoveOverlayEnclosure(long mapEngine, long enclosureId);

    public native void nativeSetOverlayEnclosureColor(long mapEngine, long enclosureId, float lineRed, float lineGreen, float lineBlue, float lineAlpha, float pylygonRed, float pylygonGreen, float pylygonBlue, float pylygonAlpha);

    public native boolean nativeIsPointInEnclosure(long mapEngine, float convertToScenePointX, float convertToScenePointY, long enclosureId);

    /**
     * Tests a point against a polygon array passed in, not against a stored enclosure id.
     */
    public native boolean nativeIsPointInPolygon(long mapEngine, float convertToScenePointX, float convertToScenePointY, RTMapPointF[] polygon);
    
}
