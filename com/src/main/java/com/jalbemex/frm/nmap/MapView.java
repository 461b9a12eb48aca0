/*
 * Wraps an engine map view (mapView) in a ViewGroup and adds compass, logo and scale overlays, a
 * location marker label, route and region layers, and AirView popups pinned to map points. Loading
 * starts in loadMap, which hands off to mapLoader. Engine callbacks report progress and camera
 * state, and these are turned into messages on uiHandler, so the load and status callbacks stored
 * in CallBackInfo run on that handler's thread. Location fixes from setMyCurrentLocation go to
 * regionLayer and routeLayer, and the listeners registered on those layers set currentLocation and
 * move or swap the marker. A sensor listener low-pass filters accelerometer and magnetometer
 * readings into a heading, and rotateTask, repeated every 50 ms while the view is attached, eases
 * the compass angle toward that heading and can rotate and recenter the map. The remaining methods
 * search the engine's loaded models locally or start asynchronous building, floor, fence and POI
 * queries keyed by the current buildId.
 */
package com.jalbemex.frm.nmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.FloatRange;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import com.jalbemex.common.model.BuildingInfo;
import com.jalbemex.common.model.Fence;
import com.jalbemex.common.model.Floor;
import com.jalbemex.common.model.POI;
import com.jalbemex.common.model.POIExt;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.common.utils.RMStringUtils;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.CateInfo;
import com.jalbemex.core.model.Location;
import com.jalbemex.core.model.RMBuildDetail;
import com.jalbemex.core.model.RMCateList;
import com.jalbemex.core.model.RMFloorDetail;
import com.jalbemex.core.model.RMGeoFences;
import com.jalbemex.core.model.RMPOIExts;
import com.jalbemex.core.model.RMPOIs;
import com.jalbemex.core.utils.BitmapUtils;
import com.jalbemex.core.utils.RMathUtils;
import com.jalbemex.core.utils.Utils;
import com.jalbemex.core.view.AirView;
import com.jalbemex.frm.nmap.entry.Marker;
import com.jalbemex.frm.nmap.entry.Path;
import com.jalbemex.frm.nmap.entry.Region;
import com.jalbemex.frm.nmap.ifs.OnInfoFetchedCallBack;
import com.jalbemex.frm.nmap.ifs.OnMapLoadCallBack;
import com.jalbemex.frm.nmap.ifs.OnMapModeChangedCallBack;
import com.jalbemex.frm.nmap.ifs.OnMapStatusChangedCallBack;
import com.jalbemex.frm.nmap.ifs.OnMapTouchCallBack;
import com.jalbemex.frm.nmap.ifs.OnPoiSelectedCallBack;
import com.jalbemex.frm.nmap.listener.LocationListener;
import com.jalbemex.frm.nmap.listener.MapChangeListener;
import com.jalbemex.frm.nmap.listener.OnClearListener;
import com.jalbemex.frm.nmap.listener.RegionListener;
import com.jalbemex.frm.nmap.statistics.AppCloseEntity;
import com.jalbemex.frm.nmap.statistics.AppOpenEntity;
import com.jalbemex.frm.nmap.view.CompassView;
import com.jalbemex.frm.nmap.view.LayoutPosition;
import com.jalbemex.frm.nmap.view.LogoView;
import com.jalbemex.frm.nmap.view.ScaleView;
import com.jalbemex.net.RMBuildDetailUtil;
import com.jalbemex.net.RMBuildPoiCateUtil;
import com.jalbemex.net.RMFloorDetailUtil;
import com.jalbemex.net.RMGeoFenceUtil;
import com.jalbemex.net.RMSearchCatePoiUtil;
import com.jalbemex.net.RMSearchPoiUtil;
import com.jalbemex.net.ifs.OnGeoFencesFetchedListener;
import com.jalbemex.net.ifs.OnSearchPOIExtListener;
import com.jalbemex.net.ifs.OnSearchPoiListener;
import com.jalbemex.net.statistics.RMStatistics;
import com.solrotro.core.RTMapView;
import com.solrotro.core.bridge.OnBrigdeCallBack;
import com.solrotro.core.define.RTMapLabel;
import com.solrotro.core.define.RTMapModel;
import com.solrotro.core.define.RTMapPointF;
import com.solrotro.core.define.RTMapRectF;
import com.solrotro.core.define.RTMapState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MapView extends ViewGroup {

	/**
	 * Static, so one lock is shared by every MapView instance; it guards listener removal, loadMap
	 * and the loadOver/progress reset in setLoadOver.
	 */
	private final static Object LOCK = new Object();

	/**
	 * Bound to the thread that constructs the view and used only to drive rotateTask, apart from
	 * uiHandler, which carries engine messages.
	 */
	private final Handler mainHandler = new Handler();

	/**
	 * Holds all user callbacks in one lazily created object; every dispatch and notify method
	 * checks both this object and the specific callback for null, so unset callbacks are skipped
	 * (the load callbacks log an error instead).
	 */
	static class CallBackInfo {
		public OnPoiSelectedCallBack poiSelectedCallBack;
		public OnMapTouchCallBack mapTouchCallBack;
		public OnMapModeChangedCallBack modeChangedCallBack;
		public OnMapLoadCallBack mapLoadCallBack;
		public OnMapStatusChangedCallBack statusChangedCallBack;

		/**
		 * Receives floor, building and location change events; add does no duplicate check, so a
		 * listener added twice is notified twice, and removal takes out only the first identical
		 * instance.
		 */
		public List<MapChangeListener> floorChangedListeners = new LinkedList<MapChangeListener>();
	}

	/**
	 * Creates the holder on first use; only the setters and addOnFloorChangedListener go through
	 * here, while the dispatch methods read the field directly and so never allocate it.
	 */
	CallBackInfo getCallBackInfo(){
		if(null!=callBackInfo){
			return callBackInfo;
		}
		callBackInfo = new CallBackInfo();
		return callBackInfo;
	}

	/**
	 * 用于更新UI--主线程的handler
	 *
	 */
	private static class MapHandler extends Handler {

		/**
		 * Weak so that a message still queued after the view is gone does not keep it alive;
		 * messages for a collected view are dropped.
		 */
		WeakReference<MapView> mapViewRef;

		MapHandler(MapView mapView) {
			mapViewRef = new WeakReference<MapView>(mapView);
		}

		@Override
		public void handleMessage(Message msg) {
			MapView mapView = mapViewRef.get();
			if (null != mapView) {
				// Codes -1, -2, -3, -4 and -6 are posted by the send* helpers below, and the
				// bundle keys read here must match the keys those helpers write.
				switch (msg.what) {
				case -6:
					float scale = msg.getData().getFloat("scale", 0);
					float roll = msg.getData().getFloat("roll", 0);
					float pitch = msg.getData().getFloat("pitch", 0);
					mapView.dispatchMapStatus(scale, roll, pitch);
					break;
				case -5:
					String emsg = msg.getData().getString("emsg");
					// A null or empty message is replaced by the literal "error", so the load
					// callback never receives an empty string.
					mapView.dispatchLoadError(TextUtils.isEmpty(emsg) ? "error" : emsg);
					break;
				case -4:
					mapView.dispatchLoadProgress(msg.getData().getFloat("progress", 0));
					break;
				case -3:
					mapView.dispatchLoadOver();
					break;
				case -2:
					mapView.dispatchLoadBegin();
					break;
				case -1:
					mapView.requestLayout();
					break;
				}
			}
		}
	}

	/**
	 * Null until a setter or addOnFloorChangedListener runs; every reader treats null as no
	 * callbacks registered.
	 */
	private CallBackInfo callBackInfo;

	/**
	 * 地图加载进度、开始、错误回调
	 * @param callBack
	 */
	public void setOnMapLoadCallBack(OnMapLoadCallBack callBack) {
		getCallBackInfo().mapLoadCallBack = callBack;
	}

	/**
	 * 地图监听触摸事件回调
	 * @param callBack
	 */
	public void setOnMapTouchCallBack(OnMapTouchCallBack callBack) {
		getCallBackInfo().mapTouchCallBack = callBack;
	}

	/**
	 * 地图拾取回调
	 * @param callBack
	 */
	public void setOnPoiSelectedCallBack(OnPoiSelectedCallBack callBack) {
		getCallBackInfo().poiSelectedCallBack = callBack;
	}

	/**
	 * 地图显示模式改变回调
	 * @param callBack
	 */
	public void setOnMapModeChangedCallBack(OnMapModeChangedCallBack callBack) {
		getCallBackInfo().modeChangedCallBack = callBack;
	}

	/**
	 * 地图显示状态（如：比例尺，旋转角度，俯仰角）改变回调
	 * @param callBack
	 */
	public void setOnMapStatusChangedCallBack(OnMapStatusChangedCallBack callBack) {
		getCallBackInfo().statusChangedCallBack = callBack;
	}

	public void addOnFloorChangedListener(MapChangeListener listener) {
		// The list allows duplicates, so adding the same listener twice makes it receive each
		// event twice.
		getCallBackInfo().floorChangedListeners.add(listener);
	}

	public void removeOnFloorChangedListener(MapChangeListener listener) {
		// The loop breaks right after remove, so the LinkedList iterator is never advanced after a
		// structural change, which would throw ConcurrentModificationException. Matching is by
		// identity (==), not equals, and only the first match is removed.
		synchronized (LOCK) {
			CallBackInfo cb = callBackInfo;
			if (cb != null && cb.floorChangedListeners != null) {
				for (MapChangeListener t : cb.floorChangedListeners) {
					if (t == listener) {
						cb.floorChangedListeners.remove(t);
						break;
					}
				}
			}
		}
	}

	/**
	 * Engine rotation plus building orientation, refreshed on each status change; read by the
	 * compass, by rotateTask and by the compass-click reset.
	 */
	private float mapAngle;

	/**
	 * Package-visible and not assigned anywhere in this file, yet loadMap, the location checks,
	 * toPoi and every network query key off these two values.
	 */
	String buildId;
	String floor;
	/**
	 * Engine view that draws the map; created once in initViews and never reassigned in this file,
	 * so most methods call it without a null check.
	 */
	RTMapView mapView;
	/**
	 * 指北针
	 */
	private CompassView compassView;
	/**
	 * MapLogo
	 */
	private LogoView logoView;
	/**
	 * 比例尺
	 */
	private ScaleView scaleView;
	/**
	 * label，用于显示用户当前位置信息
	 */
	private RTMapLabel locationLabel;
	/**
	 * 用户设置的自定义定位图标
	 */
	private Bitmap locationIcon, locationInRegionIcon;
	/**
	 * 用户当前所在位置 x，y ,floor, buildId
	 */
	private Location currentLocation;
	/**
	 * 地图加载器，用来加载地图
	 */
	private MapLoader mapLoader;
	/**
	 * 是否允许地图移动
	 */
	private boolean moveable = true;
	/**
	 * 是否允许地图俯仰
	 */
	private boolean pitchable = true;
	/**
	 * 是否允许地图旋转
	 */
	private boolean rotateable = true;
	/**
	 * 是否允许地图缩放
	 */
	private boolean zoomable = true;
	/**
	 * 是否显示label点标记
	 */
	private boolean showLabel = true;
	/**
	 * 是否显示指北针
	 */
	private boolean showCompass = true;
	/**
	 * 是否显示logo
	 */
	private boolean showLogo = true;
	/**
	 * 是否显示比例尺
	 */
	private boolean showScale = true;
	/**
	 * 是否显示位置定位
	 */
	private boolean showLocMarker = true;
	/**
	 * 是否更新地图
	 */
	private boolean updateMap = true;
	/**
	 * 地图是否加载结束
	 */
	private boolean loadOver = false;

	/**
	 * 加载进度百分率
	 */
	private static AtomicInteger loadProgress = new AtomicInteger(0);

	/**
	 * Instances built in code take the non-surface engine path by default.
	 */
	public MapView(Context context) {
		this(context,false);
	}

	public MapView(Context context, boolean useSurfaceView) {
		super(context);
		initViews(useSurfaceView);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Reads the use_surface boolean from the XML attributes; with null attrs it falls back to
	 * false.
	 */
	public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		//from xml
		boolean useSurfaceView = attrs!=null && attrs.getAttributeBooleanValue("http://schemas.solrotro.com/sdk/res-auto", "use_surface", false);
		initViews(useSurfaceView);
	}

	/**
	 * Order matters: uiHandler exists before the engine callback can post to it, mapView is added
	 * first so it is drawn underneath the logo, scale and compass, and mapLoader.init comes last,
	 * once the handler and layers are in place.
	 */
	private void initViews(boolean useSurfaceView){
		uiHandler = new MapHandler(this);
		mapLoader = new MapLoader();
		scaleView = new ScaleView(getContext());
		// Fixed 480x60 px params are what onMeasure measures it with, but onLayout still stretches
		// every non-AirView child, this one included, over the whole view.
		scaleView.setLayoutParams(new ViewGroup.LayoutParams(480, 60));
		compassView = new CompassView(getContext());
		compassView.setOnCompassClickListener(new OnClearListener() {
			@Override
			public void onClear() {
				// The reset applies only while the route layer holds no data; rotating by
				// -mapAngle over 120 turns the combined angle back toward zero.
				if (null != routeLayer && !routeLayer.hasData()) {
					mapView.rotate(-mapAngle, 120);
				}
			}
		});
		logoView = new LogoView(getContext());
		mapView = new RTMapView(getContext(), useSurfaceView);
		// removeAllViews is overridden to remove only AirView children, so this call never removes
		// built-in children.
		if (getChildCount() > 0) {
			removeAllViews();
		}
		super.addView(mapView);
		mapView.setOnMapStatusChange(new OnBrigdeCallBack() {
			// Last values sent to listeners; because they start at 0, the first state with any
			// nonzero scale, roll or pitch is always forwarded.
			private float lastScale = 0, lastRoll = 0, lastPitch = 0;

			@Override
			public void onPickUp(RTMapModel model) {
				MapView.this.dispatchPickUp(model);
			}

			@Override
			public void onMapLoaded(float progress) {
				// Progress is truncated to a whole percent and only a change of percent is posted,
				// e.g. 42.3 then 42.9 both give 42 and only the first is sent; loadProgress is
				// static, so all instances share this value.
				int percent = (int) progress;
				if (percent != loadProgress.get()) {
					loadProgress.set(percent);
					sendProgress(progress);
				}
			}

			@Override
			public void onMapStatusChanged(RTMapState state) {
				// Completion is detected here rather than in onMapLoaded: the first status change
				// after progress reaches 100 marks the load over. setLoadOver also resets
				// loadProgress to 0, so this block runs once per load.
				if (loadProgress.get() == 100 && !loadOver) {
					setLoadOver(true);
					sendLoadOver();
					notifyFloorChanged();
				}

				if (state.mZoomScale != lastScale ||
						state.mRotatAngle != lastRoll ||
						state.mPitchAngle != lastPitch) {
					lastScale = state.mZoomScale;
					lastRoll = state.mRotatAngle;
					lastPitch = state.mPitchAngle;
					sendMapStatus(lastScale, lastRoll, lastPitch);
				}
				// Example: an engine rotation of 15 and a building orientation of 30 give 45,
				// which the compass then shows.
				mapAngle = state.mRotatAngle + getMapAngle();
				if (isShowScale() && null != scaleView) {
					scaleView.setScale(state.mZoomScale);
				}
				if (null != compassView) {
					compassView.setAngle(mapAngle);
				}
				// AirViews are positioned from map coordinates in onLayout, so any camera change
				// needs a new layout pass to keep popups pinned; it is posted through uiHandler
				// rather than called directly.
				if (getAirViewCount() > 0) {
					sendRequestLayout();
				}
			}
		});

		super.addView(logoView);
		super.addView(scaleView);
		super.addView(compassView);
		routeLayer = new RouteLayer(this);
		routeLayer.setOnLocationDealtListener(new LocationListener() {

			@Override
			public void onLocationUpdate(Location location) {
				// A fix from another building clears currentLocation and returns without touching
				// the existing label.
				if (!location.getBuildId().equals(buildId)) {
					currentLocation = null;
					return;
				}
				// Listeners are told before currentLocation is updated, so getCurrentLocation()
				// inside onLocationChanged still returns the previous fix.
				notifyLocationChanged(location);
				// Must be assigned before the label code below, because showLocationLabel returns
				// early unless a current location exists on the displayed floor.
				currentLocation = location;
				if (currentLocation.getFloor().equals(floor)) {
					if (null != locationLabel) {
						// An existing label is only moved, animated over 300; its icon is not
						// swapped on this path.
						mapView.setOverlayLabelPosition(locationLabel, new RTMapPointF(location.getX(), location.getY()), 300);
					} else {
						// Without a usable custom icon the bundled default asset is loaded each
						// time this branch runs, which is whenever no label exists yet.
						if (locationIcon == null || locationIcon.isRecycled()) {
							Bitmap tmpBitmap = BitmapUtils.loadBitmapFromAsset(getContext(), "rtm_nmap_image_icon_loc_normal.png");
							showLocationLabel(tmpBitmap, "rtm_nmap_image_icon_loc_normal.png");
						} else {
							setLocationIcon(locationIcon);
						}
					}
				} else {
					// On another floor the marker is removed; it comes back with the next fix on
					// the displayed floor.
					if (null != locationLabel) {
						mapView.removeOverlayLabel(locationLabel);
						locationLabel = null;
					}
				}
			}
		});

		regionLayer = new RegionLayer(this);
		regionLayer.setRegionListener(new RegionListener() {

			@Override
			public void onEnterRegion(Fence fence) {
				// Entering a fence switches to the in-region icon, or to the bundled red asset
				// when none is set or it has been recycled.
				if(null==locationInRegionIcon || locationInRegionIcon.isRecycled()){
					Bitmap tmpBitmap = BitmapUtils.loadBitmapFromAsset(
							getContext(), "rtm_nmap_image_icon_loc_red.png");
					showLocationLabel(tmpBitmap, "rtm_nmap_image_icon_loc_red.png");
				}else{
					showLocationLabel(locationInRegionIcon, "inregion");
				}
			}

			@Override
			public void onExitRegion() {
				// Leaving restores the custom location icon or the default asset; the name
				// argument only seeds the label id.
				if(null==locationIcon || locationIcon.isRecycled()){
					Bitmap tmpBitmap = BitmapUtils.loadBitmapFromAsset(
							getContext(), "rtm_nmap_image_icon_loc_normal.png");
					showLocationLabel(tmpBitmap, "rtm_nmap_image_icon_loc_normal.png");
				}else{
					showLocationLabel(locationIcon, "diy");
				}
			}
		});
		// Sensors are only looked up here; their listeners are registered in onAttachedToWindow.
		initSensors(getContext());
		mapLoader.init(this, uiHandler);
	}


	/**
	 * Called directly from the engine status callback when a load completes, so listeners run on
	 * the thread that delivers that callback, not through uiHandler.
	 */
	private void notifyFloorChanged() {
		if (callBackInfo != null && callBackInfo.floorChangedListeners != null) {
			for (MapChangeListener t : callBackInfo.floorChangedListeners) {
				if (t != null) {
					t.onFloorChanged();
				}
			}
		}
	}

	/**
	 * Fired from loadMap only when switching from one non-empty building to another, before the
	 * new map starts loading.
	 */
	private void notifyBuildChanged() {
		if (callBackInfo != null && callBackInfo.floorChangedListeners != null) {
			for (MapChangeListener t : callBackInfo.floorChangedListeners) {
				if (t != null) {
					t.onBuildChanged();
				}
			}
		}
	}

	/**
	 * Fired from the route layer listener for each fix in the current building, whatever its
	 * floor.
	 */
	private void notifyLocationChanged(Location location) {
		if (callBackInfo != null && callBackInfo.floorChangedListeners != null) {
			for (MapChangeListener t : callBackInfo.floorChangedListeners) {
				if (t != null) {
					t.onLocationChanged(location);
				}
			}
		}
	}

	/**
	 * The callback receives pitch first, then scale, then roll; a NaN scale is reported as 0.
	 */
	private void dispatchMapStatus(float scale, float roll, float pitch) {
		if (callBackInfo != null && callBackInfo.statusChangedCallBack != null) {
			callBackInfo.statusChangedCallBack.onMapStatusChanged(
					pitch, Float.isNaN(scale) ? 0 : scale, roll);
		}
	}

	/**
	 * These four load dispatchers run from MapHandler on uiHandler's thread; without a load
	 * callback they only log.
	 */
	private void dispatchLoadBegin() {
		if (callBackInfo != null && callBackInfo.mapLoadCallBack != null) {
			callBackInfo.mapLoadCallBack.onMapLoadBegin();
		} else {
			Utils.Log.e("the callback is null");
		}
	}

	private void dispatchLoadProgress(float progress) {
		if (callBackInfo != null && callBackInfo.mapLoadCallBack != null) {
			callBackInfo.mapLoadCallBack.onMapLoaded(progress);
		} else {
			Utils.Log.e("the callback is null");
		}
	}

	private void dispatchLoadOver() {
		if (callBackInfo != null && callBackInfo.mapLoadCallBack != null) {
			callBackInfo.mapLoadCallBack.onMapLoadOver();
		} else {
			Utils.Log.e("the callback is null");
		}
	}

	private void dispatchLoadError(String error) {
		if (callBackInfo != null && callBackInfo.mapLoadCallBack != null) {
			callBackInfo.mapLoadCallBack.onMapLoadError(error);
		} else {
			Utils.Log.e("the callback is null");
		}
	}

	/**
	 * Runs for every touch before children see it; the event still goes on to super afterwards.
	 */
	private void dispatchTouch(MotionEvent event) {
		if (callBackInfo != null && callBackInfo.mapTouchCallBack != null) {
			callBackInfo.mapTouchCallBack.OnMapTouch(event);
		}
	}

	private void notifyModeChanged() {
		if (callBackInfo != null && callBackInfo.modeChangedCallBack != null) {
			callBackInfo.modeChangedCallBack.onMapModeChanged();
		}
	}

	/**
	 * The reported location is the model's intersection point; unnamed models and the ground model
	 * give a null POI with that location, so callers still learn where the tap landed.
	 */
	private void dispatchPickUp(RTMapModel model) {
		if (callBackInfo != null && callBackInfo.poiSelectedCallBack != null) {
			Location location = new Location(model.getInterSection().x,
					model.getInterSection().y);
			if (!TextUtils.isEmpty(model.getName())
					&& !model.getName().equals("地面")) {//过滤地面点击事件
				POI poi = toPoi(model);
				callBackInfo.poiSelectedCallBack.onPoiSelected(poi, location);
			} else {
				callBackInfo.poiSelectedCallBack.onPoiSelected(null, location);
			}
		}
	}

	/**
	 * Posting rather than calling requestLayout directly moves the layout pass onto uiHandler's
	 * thread.
	 */
	private void sendRequestLayout() {
		uiHandler.sendEmptyMessage(-1);
	}

	private void sendLoadOver() {
		uiHandler.sendEmptyMessage(-3);
	}

	private void sendLoadBegin() {
		uiHandler.sendEmptyMessage(-2);
	}

	/**
	 * Progress and status travel in a Bundle under the keys MapHandler reads; changing a key on
	 * one side needs the same change on the other.
	 */
	private void sendProgress(float progress) {
		Message msg = uiHandler.obtainMessage(-4);
		Bundle bundle = new Bundle();
		bundle.putFloat("progress", progress);
		msg.setData(bundle);
		msg.sendToTarget();
	}

	private void sendMapStatus(float scale, float roll, float pitch) {
		Message msg = uiHandler.obtainMessage(-6);
		Bundle bundle = new Bundle();
		bundle.putFloat("scale", scale);
		bundle.putFloat("roll", roll);
		bundle.putFloat("pitch", pitch);
		msg.setData(bundle);
		msg.sendToTarget();
	}

	/**
	 * Handler 用于更新UI--主线程
	 */
	private Handler uiHandler;

	/**
	 * Sensor listeners and rotateTask are tied to attachment, so heading tracking runs only while
	 * the view is in a window.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		registerSensors();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Reports a close event with the user id, API key and the building and floor shown at the
		// moment of detaching.
		RMStatistics.statistics(new AppCloseEntity(XunluMap.getInstance()
				.getUserId(), XunluMap.getInstance().getApiKey(),buildId, floor));
		unregisterSensors();
		// Drops queued load and status messages so no callback fires for a detached view.
		if (null != uiHandler) {
			uiHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		dispatchTouch(event);
		// 拖动地图时退出定位中心旋转模式
		if (event.getAction() == MotionEvent.ACTION_MOVE
				&& locationMode == 3) {
			// setLocationMode ignores the change when there is no current location, so in that
			// case mode 3 survives the drag.
			setLocationMode(2);
		}
		return super.dispatchTouchEvent(event);
	}

	// 自定义测量方法，取cell测量值中的最大值作为最终宽度值
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// AT_MOST and UNSPECIFIED are promoted to EXACTLY below, so the reported size is always
		// the spec size and a wrap_content MapView fills what the parent offers.
		int cWidth = MeasureSpec.getSize(widthMeasureSpec);
		int cHeight = MeasureSpec.getSize(heightMeasureSpec);
		int cWidthMode = MeasureSpec.getMode(widthMeasureSpec);
		int cHeightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (cHeightMode == MeasureSpec.AT_MOST
				|| cHeightMode == MeasureSpec.UNSPECIFIED) {
			cHeightMode = MeasureSpec.EXACTLY;
		}
		if (cWidthMode == MeasureSpec.AT_MOST
				|| cWidthMode == MeasureSpec.UNSPECIFIED) {
			cWidthMode = MeasureSpec.EXACTLY;
		}
		int width = 0;
		int height = 0;
		int lineWidth = 0;
		int lineHeight = 0;
		int childCount = super.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = super.getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			// Measuring each child matters because onLayout reads the measured width and height of
			// AirViews to size their popup rectangles.
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			// Rows wrap when the next child overflows the inner width, e.g. inner width 500 with
			// children 480 and 300 wide puts the second on a new row, giving width 480.
			if (lineWidth + childWidth > cWidth - getPaddingLeft()
					- getPaddingRight()) {
				width = Math.max(width, lineWidth);
				lineWidth = childWidth;
				height += lineHeight;
				lineHeight = childHeight;
			} else {
				lineWidth += childWidth;
				lineHeight = Math.max(lineHeight, childHeight);
			}
			if (i == childCount - 1) {
				width = Math.max(lineWidth, width);
				height += lineHeight;
			}
		}
		setMeasuredDimension(
				(cWidthMode == MeasureSpec.EXACTLY) ? cWidth : width
				+ getPaddingLeft() + getPaddingRight(),
				(cHeightMode == MeasureSpec.EXACTLY) ? cHeight : height
				+ getPaddingTop() + getPaddingBottom());
	}

	// 自定义布局摆放
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// AirViews are centered on their POI's screen point and end at it, e.g. a 100x40 view over
		// screen point (300,500) gets left 250, top 440, right 350, bottom 500, a 60 px tall slot;
		// every other child, mapView and the overlays included, fills the whole view.
		int cCount = super.getChildCount();
		for (int i = 0; i < cCount; i++) {
			View child = super.getChildAt(i);
			if (child instanceof AirView) {
				AirView airView = (AirView) child;
				int cWidth = child.getMeasuredWidth();
				int cHeight = child.getMeasuredHeight();
				// toScreenCoordinate depends on the current camera, which is why status changes
				// request a new layout while popups exist.
				PointF screenPos = toScreenCoordinate(airView.getPoi().getX(), airView.getPoi().getY());
				child.layout((int)(screenPos.x - cWidth / 2),
						(int)(screenPos.y - cHeight - 20),
						(int)(screenPos.x + cWidth / 2),
						(int) screenPos.y);
			} else {
				child.layout(0, 0, getWidth(), getHeight());
			}
		}
	}

	/**
	 * 是否显示指南针
	 *
	 * @return
	 */
	public boolean isShowCompass() {
		return showCompass;
	}

	/**
	 * 是否显示指南针
	 *
	 * @param showCompass
	 */
	public void setShowCompass(boolean showCompass) {
		this.showCompass = showCompass;
		if (null != compassView) {
			compassView.setShow(showCompass);
		}
	}


	/**
	 * 设置指南针显示位置
	 *
	 * @return
	 */
	public void setCompassPosition(LayoutPosition layoutPosition) {
		if (null != compassView) {
			compassView.setPosition(layoutPosition);
		}
	}

	/**
	 * 设置指南针Icon
	 *
	 * @return
	 */
	public void setCompassIcon(Bitmap bitmap) {
		if (null != compassView) {
			compassView.setIcon(bitmap);
		}
	}

	/**
	 * 是否显示logo
	 *
	 * @return
	 */
	public boolean isShowLogo() {
		return showLogo;
	}


	/**
	 * 是否显示logo
	 *
	 * @param showLogo
	 */
	public void setShowLogo(boolean showLogo) {
		this.showLogo = showLogo;
		if (null != logoView) {
			logoView.setShowLogo(showLogo);
		}
	}

	/**
	 * 是否显示比例尺
	 *
	 * @return
	 */
	public boolean isShowScale() {
		return showScale;
	}

	/**
	 * 是否显示比例尺
	 *
	 * @param showScale
	 */
	public void setShowScale(boolean showScale) {
		this.showScale = showScale;
		if (null != scaleView) {
			scaleView.setShowScale(showScale);
		}
	}

	/**
	 * 是否显示定位图标
	 *
	 * @return
	 */
	public boolean isShowLocMarker() {
		return showLocMarker;
	}

	/**
	 * 是否显示定位图标
	 *
	 * @param isShowLocMarker
	 */
	public void setShowLocMarker(boolean isShowLocMarker) {
		// Only a change of value does anything: the current label is removed, and when the marker
		// is turned back on it returns with the next location update rather than at once.
		if (showLocMarker != isShowLocMarker) {
			showLocMarker = isShowLocMarker;
			if (null != locationLabel) {
				mapView.removeOverlayLabel(locationLabel);
				locationLabel = null;
			}
		}
	}

	/**
	 * 设置比例尺颜色
	 *
	 * @param color
	 */
	public void setScaleColor(int color) {
		if (null != scaleView) {
			scaleView.setScaleColor(color);
		}
	}

	/**
	 * 设置比例尺位置
	 *
	 * @param layoutPosition
	 */
	public void setScalePosition(LayoutPosition layoutPosition) {
		if (null != scaleView) {
			scaleView.setPosition(layoutPosition);
		}
	}

	/**
	 * 重置地图，地图归位
	 */
	public void resetMap() {
		if (null != mapView) {
			// overallView resets the camera through the engine; the zoom, rotate and pitch flags
			// are not consulted.
			mapView.overallView();
		}
	}

	/*-------------------------对View的操作限定为只操作AirView
	 *-----------------------------进来addView的view无法被算法接收到-------------
	 * */

	/**
	 * 添加泡泡View
	 *
	 * @param view
	 */
	public void addPopView(AirView view) {
		addView(view);
	}

	/**
	 * 添加View
	 *
	 * @param child
	 */
	@Override
	public void addView(View child) {
		// Other view types are ignored; the built-in overlays and mapView were added with
		// super.addView in initViews to get past this filter.
		if (child instanceof AirView) {
			super.addView(child);
		}
	}

	/**
	 *
	 * 移除一个View
	 * @param view
	 */
	@Override
	public void removeView(View view) {
		if (view instanceof AirView)
			super.removeView(view);
	}

	@Override
	public void removeViewAt(int index) {
		// Index check first, then type check; a non-AirView child at a valid index is kept.
		if(index<0||index>getChildCount()){
			return;
		}
		View view = getChildAt(index);
		if(view instanceof AirView){
			super.removeViewAt(index);
		}
	}

	/**
	 * 移除所有View
	 */
	@Override
	public void removeAllViews() {
		// Walks backwards so removing child i does not shift the indices still to be visited;
		// mapView and the overlays stay.
		for (int i = super.getChildCount() - 1; i >= 0; i--) {
			View view = super.getChildAt(i);
			if (view instanceof AirView) {
				super.removeViewAt(i);
			}
		}
	}

	@Override
	public void removeViewInLayout(View view) {
		if(view instanceof AirView)
			super.removeViewInLayout(view);
	}

	/**
	 * These batch removals are ignored for AirViews as well; use removeView or removeAllViews for
	 * those.
	 */
	@Override
	public void removeViews(int start, int count) {
		// 不支持批量移除
	}

	@Override
	public void removeViewsInLayout(int start, int count) {
		// 不支持批量移除
	}

	@Override
	public void removeAllViewsInLayout() {
		// 不支持批量移除
	}


	/**
	 * Counts popups only; the status callback uses a nonzero count to decide whether a relayout is
	 * needed.
	 */
	public int getAirViewCount() {
		int k = 0;
		for (int i = 0; i < super.getChildCount(); i++) {
			View view = super.getChildAt(i);
			if (view instanceof AirView) {
				k++;
			}
		}
		return k;
	}

	/**
	 * 定位到中心，动画过度
	 */
	public void moveToCenter(Location location) {
		if (null != mapView) {
			// Animated over 80; the location's y is passed as is, unlike the float overload below.
			mapView.moveTo(location.getX(), location.getY(), 80);
		}
	}

	/**
	 * 移动到指定区域中心
	 * @param x
	 * @param y
	 */
	public void moveToCenter(float x,float y) {
		if (null != mapView) {
			// Both coordinates are made positive, e.g. (12, -35) moves to (12, 35), matching the
			// absolute-value handling used in the searches below.
			mapView.moveTo(Math.abs(x), Math.abs(y), 80);
		}
	}

	/**
	 * 地图是否可以拖动
	 *
	 * @return
	 */
	public boolean isMoveable() {
		return moveable;
	}

	/**
	 * 设置地图是否可以拖动
	 *
	 * @param moveable
	 */
	public void setMoveable(boolean moveable) {
		this.moveable = moveable;
		if (null != mapView) {
			// The flag is stored and also forwarded to the engine's gesture handling.
			mapView.setMoveEnable(moveable);
		}
	}

	/**
	 * 设置使地图按一定角度俯仰
	 *
	 * @param mPitch —— 地图俯仰角度(0-90)
	 */
	public void pitchTo(float mPitch) {
		// When pitchable is false, programmatic pitching is blocked too, not just gestures; the
		// same holds for setPitch.
		if (pitchable) {
			if (null != mapView) {
				mapView.pitchTo(mPitch);
			}
		}
	}

	/**
	 * 设置地图倾斜的角度
	 *
	 * @param mPitch _ 倾斜角度，取值范围为0~90
	 */
	public void setPitch(float mPitch) {
		if (pitchable) {
			if (null != mapView) {
				mapView.pitch(mPitch);
			}
		}
	}

	/**
	 * 地图自转到某角度
	 *
	 * @param mRoll — 角度
	 */
	public void rotateTo(float mRoll) {
		if (rotateable) {
			if (null != mapView) {
				mapView.rotateTo(mRoll);
			}
		}
	}

	/**
	 * 地图自转,单位为角度（相对于旋转之后）
	 *
	 * @param mRoll _ 角度
	 */
	public void setRoll(float mRoll) {
		// Blocked when rotation is disabled, exactly like rotateTo.
		if (rotateable) {
			if (null != mapView) {
				mapView.rotate(mRoll);
			}
		}
	}

	/**
	 * 地图是否可以俯仰
	 *
	 * @return
	 */
	public boolean isPitchable() {
		return pitchable;
	}

	/**
	 * 设置，地图是否可以俯仰
	 *
	 * @param pitchable
	 */
	public void setPitchable(boolean pitchable) {
		this.pitchable = pitchable;
		if (null != mapView) {
			mapView.setPitchEnable(pitchable);
		}
	}

	/**
	 * 地图是否可以旋转
	 *
	 * @return
	 */
	public boolean isRotateable() {
		return rotateable;
	}

	/**
	 * 设置地图是否可以旋转
	 *
	 * @param rotateable
	 */
	public void setRotateable(boolean rotateable) {
		this.rotateable = rotateable;
		if (null != mapView) {
			mapView.setRotateEnable(rotateable);
		}
	}

	/**
	 * 地图是否可以缩放
	 *
	 * @return
	 */
	public boolean isZoomable() {
		return zoomable;
	}

	/**
	 * 设置地图是否可以缩放
	 *
	 * @param zoomable
	 */
	public void setZoomable(boolean zoomable) {
		this.zoomable = zoomable;
		if (null != mapView) {
			mapView.setZoomEnable(zoomable);
		}
	}

	/**
	 * 是否显示地图上label
	 *
	 * @return
	 */
	public boolean isShowLabel() {
		return showLabel;
	}

	/**
	 * 设置地图是否显示label
	 *
	 * @param showLabel
	 */
	public void setShowLabel(boolean showLabel) {
		this.showLabel = showLabel;
		if (null != mapView) {
			mapView.showLabelsAllow(showLabel);
		}
	}

	/**
	 * 是否自动更新地图
	 *
	 * @return True :地图自动更新. False :地图不自动更新.
	 */
	public boolean isUpdateMap() {
		return updateMap;
	}

	/**
	 * Delegates to the engine's version number for scene data at path; package-private, for use
	 * inside this package.
	 */
	int getSceneVersion(String path){
		return mapView.getSceneDataVersion(path);
	}

	/**
	 * 设置是否自动更新地图
	 *
	 * @param updateMap True :地图自动更新. False :地图不自动更新.
	 */
	public void setUpdateMap(boolean updateMap) {
		// Only stored; nothing in this class reads it besides isUpdateMap.
		this.updateMap = updateMap;
	}

	/**
	 * 地图缩放scale
	 *
	 * @param scaleLevel : [0-10]
	 */
	public void setScaleLevel(float scaleLevel) {
		// Ignored entirely when zooming is disabled; otherwise clamped to 0..10, e.g. 12 becomes
		// 10 and -1 becomes 0, then animated over 800.
		if (zoomable) {
			if (scaleLevel < 0) {
				scaleLevel = 0;
			}
			if (scaleLevel > 10) {
				scaleLevel = 10;
			}
			mapView.setZoomLevel(scaleLevel, 800);
		}
	}

	/**
	 * 获得地图缩放scale
	 *
	 * @return: [0-10]
	 */
	public float getScaleLevel() {
		return mapView.zoomLevel();
	}

	/**
	 * 是否在顶层
	 * @param onTop
	 */
	public void setZOrderOnTop(boolean onTop){
		mapView.setZOrderOnTop(onTop);
	}

	/**
	 *
	 * @param onTop
	 */
	public void setZOrderMediaOverlay(boolean onTop){
		mapView.setZOrderMediaOverlay(onTop);
	}

	/**
	 * 是否透明
	 * @param opaque
	 */
	public void setOpaque(boolean opaque){
		mapView.setOpaque(opaque);
	}

	/**
	 *
	 * @param value
	 */
	public void setAlpha(@FloatRange(from=0.0,to=1.0) float value){
		mapView.setAlpha(value);
	}


	public void setLabelPriorityHigh(boolean isHigh){
		mapView.showLabelsIconFirst(isHigh);
	}

	/**
	 * 获取当前显示建筑物Id
	 *
	 * @return
	 */
	public String getCurrentBuildId() {
		return buildId;
	}

	/**
	 * 获取当前显示楼层
	 *
	 * @return
	 */
	public String getCurrentFloor() {
		return floor;
	}

	/**
	 * 获取当前定位模式
	 *
	 * @return 定位模式；3 为定位中心旋转的模式，地图会根据手机朝向旋转。
	 */
	public int getLocationMode() {
		return locationMode;
	}

	/**
	 * 设置定位模式，当前无定位位置时不生效
	 *
	 * @param rmLocationMode 定位模式；3 为定位中心旋转的模式，地图会根据手机朝向旋转。
	 */
	public void setLocationMode(int rmLocationMode) {
		// Ignored until a fix in the displayed building has been accepted; listeners hear about a
		// change only when the value actually differs.
		if(currentLocation==null){
			return;
		}
		if (locationMode != rmLocationMode) {
			locationMode = rmLocationMode;
			notifyModeChanged();
		}
	}

	/**
	 * 2 is the default; rotateTask rotates the map when the mode is 3 and recenters on the
	 * location whenever it is not 2.
	 */
	private int locationMode = 2;
	/**
	 * Angle the location label is counter-rotated by in rotateTask; 0 in mode 3, where the map
	 * itself turns instead.
	 */
	private float labelAngle = 0;
	/**
	 * Start value for targetAngle and the label angle used in mode 3.
	 */
	private static final float GLOBE_ANGLE = 0;

	/**
	 * 绘制路径，调用方式 mapView.drawPath(path);
	 *
	 * @param path
	 */
	public void drawPath(Path path) {
		// Paths, regions and markers wrap engine objects; these methods pass those objects to
		// mapView and ignore null wrappers or wrappers without one.
		if (path != null && path.getInnerLine() != null) {
			mapView.addOverlayLine(path.getInnerLine());
		}
	}

	/**
	 * 删除路径
	 *
	 * @param path
	 */
	public void removePath(Path path) {
		if (path != null && path.getInnerLine() != null) {
			mapView.removeOverlayLine(path.getInnerLine());
		}
	}

	/**
	 * 绘制区域
	 *
	 * @param region
	 */
	public void drawRegion(Region region) {
		if (region != null && region.getEnclosure() != null) {
			mapView.addOverlayEnclosure(region.getEnclosure());
		}
	}

	/**
	 * 删除区域
	 *
	 * @param region
	 */
	public void removeRegion(Region region) {
		if (region != null && region.getEnclosure() != null) {
			mapView.removeOverlayEnclosure(region.getEnclosure());
		}
	}

	/**
	 * 判断一个点是否在区域内
	 *
	 * @param location
	 * @param region
	 * @return
	 */
	public boolean isLocationInRegion(Location location, Region region) {
		if (region != null && region.getEnclosure() != null) {
			// Only y is made positive before the test, e.g. (5, -8) is tested as (5, 8); a null
			// region or enclosure gives false.
			return mapView.isPointInEnclosure(new RTMapPointF(location.getX(),Math.abs(location.getY())),
					region.getEnclosure());
		}
		return false;
	}

	/**
	 * 在地图上绘制标记
	 *
	 * @param marker 地图坐标标记
	 */
	public void drawMarker(Marker marker) {
		if (marker != null && marker.getRtMapLabel() != null) {
			mapView.addOverlayLabel(marker.getRtMapLabel());
		}

	}

	/**
	 * 将标记移动至指定坐标
	 *
	 * @param marker   地图坐标标记
	 * @param location 坐标
	 * @param duration 移动时间
	 */
	public void setMarkerPosition(Marker marker, Location location,
			int duration) {
		if (marker != null && marker.getRtMapLabel() != null
				&& location != null) {
			// A null location is ignored as well, so the marker stays where it is.
			mapView.setOverlayLabelPosition(marker.getRtMapLabel(),
					new RTMapPointF(location.getX(), location.getY()), duration);
		}
	}

	/**
	 * @param marker
	 * @param rotateDegree
	 * @param duration
	 */
	public void setMarkerRotate(Marker marker, float rotateDegree, int duration) {
		if (marker != null && marker.getRtMapLabel() != null) {
			mapView.setOverlayLabelRotate(marker.getRtMapLabel(), rotateDegree, duration);
		}
	}

	/**
	 * 删除地图坐标标记
	 *
	 * @param marker
	 */

	public void removeMarker(Marker marker) {
		if (marker != null && marker.getRtMapLabel() != null) {
			mapView.removeOverlayLabel(marker.getRtMapLabel());
		}
	}

	/**
	 * 用指定图标在当前定位位置显示定位label
	 * @param icon
	 * @param name
	 */
	private void showLocationLabel(Bitmap icon, String name){
		// An unusable icon returns before anything is removed, so the old label stays. Past that
		// point the old label is always removed, and a new one is added only when the marker is
		// enabled, a current location is on the displayed floor and loading is over.
		if(null==icon||icon.isRecycled()){
			return;
		}
		if (null != locationLabel) {
			mapView.removeOverlayLabel(locationLabel);
			locationLabel = null;
		}
		if(!showLocMarker){
			return;
		}
		if(null==currentLocation||!currentLocation.getFloor().equals(floor)||!isLoadOver()){
			return;
		}
		RTMapPointF loc = new RTMapPointF(currentLocation.getX(),
				currentLocation.getY());
		// The id is the hash of the current time in ms joined with name (or "diy" when name is
		// empty), so each call makes a new id; anchor (0.5, 0.5) centers the icon on the point.
		locationLabel = new RTMapLabel(icon, ""
				+ (System.currentTimeMillis() + (TextUtils.isEmpty(name) ? "diy":name)).hashCode(), loc,
				new RTMapPointF(0.5f, 0.5f));

		mapView.addOverlayLabel(locationLabel);
	}

	/**
	 * 设置定位图标
	 *
	 * @param icon
	 */
	public void setLocationIcon(Bitmap icon) {
		// Kept for later swaps by the location and region listeners; a null or recycled icon
		// leaves any existing label in place.
		locationIcon = icon;
		showLocationLabel(locationIcon, null);
	}

	/***
	 * 设置区域内部的定位图标
	 *
	 * @param locationInRegionIcon
	 */
	public void setLocationInRegionIcon(Bitmap locationInRegionIcon) {
		// Only stored; it is used the next time the region listener reports an entry.
		this.locationInRegionIcon = locationInRegionIcon;
	}

	/**
	 * 重置图标
	 */
	public void resetLocationIcon() {
		// Clears the custom icon so later updates and region exits fall back to the bundled
		// default as well.
		locationIcon = null;
		Bitmap tmpBitmap = BitmapUtils.loadBitmapFromAsset(getContext(),"rtm_nmap_image_icon_loc_normal.png");
		showLocationLabel(tmpBitmap, "rtm_nmap_image_icon_loc_normal.png");
	}

	/**
	 * 重置定位在区域内图标
	 */
	public void restLocationInRegionIcon() {
		locationInRegionIcon = null;
	}

	/**
	 * 获取当前定位位置
	 *
	 * @return
	 */
	public Location getCurrentLocation() {
		return currentLocation;
	}

	/**
	 * 返回当前地图角度
	 * @return
	 */
	public float getCurrentMapAngle(){
		return mapAngle;
	}

	/**
	 * Null when the system offers no sensor service; registration is then skipped, though
	 * rotateTask is still scheduled.
	 */
	private SensorManager sensorManager = null;
	private Sensor accelSensor;
	private Sensor magneticSensor;
	/**
	 * Heading in degrees within [0,360) written by the sensor listener; compassAngle trails it and
	 * is stepped toward it by rotateTask.
	 */
	private float targetAngle;

	private float compassAngle;

	private final SensorEventListener sensorListener = new SensorEventListener() {
		// Filter state persists across events; both vectors start at zero, so the heading settles
		// only after enough samples have arrived.
		float[] gravity = new float[3];
		float[] geomagnetic = new float[3];
		float[] orientation = new float[3];
		float[] rotationMatrix = new float[16];
		// low-pass filter factor
		final float alpha = 0.97f;
		@Override
		public void onSensorChanged(SensorEvent event) {
			// Each reading moves the filtered vector 3% toward the new value (alpha 0.97), e.g. a
			// stored 0 and a reading of 9.8 give 0.294 after one event.
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				// Isolate the force of gravity with the low-pass filter.
				gravity[0] = alpha * gravity[0] + (1 - alpha)
						* event.values[0];
				gravity[1] = alpha * gravity[1] + (1 - alpha)
						* event.values[1];
				gravity[2] = alpha * gravity[2] + (1 - alpha)
						* event.values[2];
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				geomagnetic[0] = alpha * geomagnetic[0] + (1 - alpha)
						* event.values[0];
				geomagnetic[1] = alpha * geomagnetic[1] + (1 - alpha)
						* event.values[1];
				geomagnetic[2] = alpha * geomagnetic[2] + (1 - alpha)
						* event.values[2];
				break;
			}

			// Recomputed after each event of either type; when no rotation matrix can be formed
			// from the filtered vectors the method returns and the heading keeps its last value.
			boolean hasRotationMarix = SensorManager.getRotationMatrix(rotationMatrix,
					null, gravity,
					geomagnetic);
			if (!hasRotationMarix) {
				return;
			}

			SensorManager.getOrientation(rotationMatrix, orientation);
			// orientation[0] is the azimuth in radians; it is converted to degrees and normalized,
			// e.g. -90 becomes 270.
			targetAngle = normalizeAngle((float) Math.toDegrees(orientation[0]));
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	private float normalizeAngle(float degree) {
		// Maps angles from -720 upward into [0,360), e.g. 450 gives 90 and -30 gives 330.
		return (degree + 720) % 360;
	}

	private void initSensors(Context context) {
		targetAngle = GLOBE_ANGLE;
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		if (null != sensorManager) {
			accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		}
	}

	private void registerSensors() {
		if (sensorManager != null) {
			// Sensors report at SENSOR_DELAY_UI; rotateTask first runs after 20 ms and then
			// reschedules itself every 50 ms.
			sensorManager.registerListener(sensorListener, accelSensor,
					SensorManager.SENSOR_DELAY_UI);
			sensorManager.registerListener(sensorListener, magneticSensor,
					SensorManager.SENSOR_DELAY_UI);
		}
		if (mainHandler != null) {
			mainHandler.postDelayed(rotateTask, 20);
		}

	}

	private void unregisterSensors() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorListener, accelSensor);
			sensorManager.unregisterListener(sensorListener, magneticSensor);
		}
		// Stops the polling loop, which otherwise keeps reposting itself indefinitely.
		mainHandler.removeCallbacks(rotateTask);
	}

	private Runnable rotateTask = new Runnable() {

		// With its default factor this interpolator returns t squared, which sets the easing step
		// below.
		AccelerateInterpolator interpolator = new AccelerateInterpolator();

		@Override
		public void run() {

			// Work is skipped only when the angles are exactly equal; the loop still reposts
			// itself at the end.
			if (compassAngle != targetAngle) {
				//auto rotate to the shortest degree
				float to = targetAngle;
				// Picks the shorter way round: with compass 350 and target 10, to becomes 370 and
				// dist 20 instead of -340.
				if (to - compassAngle > 180) {
					to = to - 360.0f;
				} else if (to - compassAngle < -180) {
					to = to + 360.0f;
				}
				final float dist = to - compassAngle;
				// Gaps of one degree or less cause no compass, map or label updates.
				if (Math.abs(dist) > 1.0f) {
					// the equation as below :
					// start + dist * factor
					// which factor is between 0.0f and 1.0f
					final float intepolatFactor = (to - compassAngle) > 0 ? 1.0f
							: -1.0f;
					// intepolatFactor is always 1 or -1, so the ternary always picks 0.3, which
					// the interpolator squares to 0.09; each tick covers 9% of the gap, e.g. a
					// dist of 20 moves compass 350 to 351.8.
					compassAngle = (compassAngle + (to - compassAngle)
							* interpolator.getInterpolation(Math.abs(intepolatFactor) > 1.0f ? 0.4f : 0.3f));
					compassAngle = normalizeAngle(compassAngle);
					if(locationMode == 3) {
						final float absoluteDegree=compassAngle*-1.0f;
						// Mode 3 rotates the map by the gap between the desired absolute angle and
						// the current mapAngle, e.g. compass 30 and mapAngle -10 give -30 - (-10)
						// = -20, animated over 50.
						final float dDegree = (absoluteDegree - mapAngle)%360;
						mapView.rotate(dDegree, 50);
						labelAngle = GLOBE_ANGLE;
					}else{
						// Outside mode 3 the map stays put and the label turns instead, by compass
						// plus map angle, negated when applied below.
						labelAngle=compassAngle+mapAngle;
					}
					if(locationMode!=2 && currentLocation!=null){
						// Any mode other than 2 keeps the current location centered, with y made
						// positive as elsewhere.
						mapView.moveTo(currentLocation.getX(), Math.abs(currentLocation.getY()),150);
					}
					if (locationLabel != null) {
						mapView.setOverlayLabelRotate(locationLabel, -labelAngle,
								100);
					}
				}
			}
			// Always reposts, whether or not anything moved, until unregisterSensors removes it.
			mainHandler.postDelayed(rotateTask, 50);
		}
	};

	private RegionLayer regionLayer;

	private RouteLayer routeLayer;


	public RouteLayer getRouterLayer(){
		return routeLayer;
	}


	public RegionLayer getRegionLayer() {
		return regionLayer;
	}

	/**
	 * 更新当前定位位置
	 *
	 * @param location
	 */
	public void setMyCurrentLocation(RMLocation location) {
		if (null == location) {
			// A null fix clears both the location and the marker; the region layer is not told.
			if (null != currentLocation) {
				currentLocation = null;
			}
			if (null != locationLabel) {
				mapView.removeOverlayLabel(locationLabel);
				locationLabel = null;
			}
		} else {
			if (null != regionLayer) {
				// Region state is updated before the building and error check, so fence entry or
				// exit can fire for any non-null fix; the resulting icon swaps place the label at
				// the previous currentLocation.
				regionLayer.updateRegionState(location);
			}
			// Only a fix with error 0 in the displayed building reaches routeLayer;
			// currentLocation is not assigned here but only in the listener registered on
			// routeLayer in initViews.
			if (location.getError() == 0
					&& location.getBuildID().equals(buildId)) {

				Location loc = new Location(location.getX(), location.getY(),
						location.getFloor(), location.getBuildID());
				if (null != routeLayer) {
					routeLayer.onLocationUpdate(loc);
				}
			} else {
				// Any other fix clears the location and removes the marker.
				currentLocation = null;
				if(null!=locationLabel){
					mapView.removeOverlayLabel(locationLabel);
					locationLabel = null;
				}
			}
		}
	}

	/**
	 * 加载地图资源
	 *
	 * @param buildId 建筑Id
	 * @param floor   楼层名
	 */
	public void loadMap(String buildId, String floor) {
		synchronized (LOCK) {
			// AirView popups are cleared on every call, even when the arguments are empty or name
			// the map already shown.
			removeAllViews();
			if (!TextUtils.isEmpty(buildId) && !TextUtils.isEmpty(floor)) {
				// Same building and floor: nothing reloads and no begin message is sent.
				if(buildId.equals(this.buildId) && floor.equals(this.floor)){
					return;
				}
				// Resets loadOver and the shared progress to 0 before signalling begin, so the
				// status callback can detect 100 again for this load; this method does not assign
				// buildId or floor, so this.buildId below is still the earlier value.
				setLoadOver(false);
				sendLoadBegin();
				if (!TextUtils.isEmpty(this.buildId)
						&& !buildId.equals(this.buildId)) {
					// Building listeners fire only when a previous building existed and differs
					// from the new one.
					notifyBuildChanged();
				}
				if (!buildId.equals(this.buildId)) {//仅建筑变动时统计
					RMStatistics.statistics(new AppOpenEntity(XunluMap
							.getInstance().getUserId(), XunluMap.getInstance()
							.getApiKey(), buildId, floor));
				}
				// The marker belongs to the old map, so it is dropped; showLocationLabel will not
				// recreate it until loading is over.
				if (locationLabel != null) {
					mapView.removeOverlayLabel(locationLabel);
					locationLabel = null;
				}
				mapLoader.loadMap(buildId,floor);
			}
		}
	}

	/**
	 * 地图坐标转屏幕坐标，会因为手势拖动/地图状态的改变而改变
	 *
	 * @param x : 地图x轴坐标值
	 * @param y : 地图y轴坐标值
	 * @return
	 */
	public PointF toScreenCoordinate(float x, float y) {
		if (mapView == null)
			return null;
		// The result changes with every pan, zoom, rotation or pitch, so a stored point goes stale
		// after any camera change.
		RTMapPointF rmp = mapView.convertMapToScreen(new RTMapPointF(x, y));
		return new PointF(rmp.x, rmp.y);
	}

	/**
	 * 屏幕点转成地图点
	 *
	 * @param x : 屏幕x轴坐标值
	 * @param y : 屏幕y轴坐标值
	 * @return
	 */
	public Location toLocationCoordinate(float x, float y) {
		if (mapView == null)
			return null;
		RTMapPointF rmp = mapView.convertScreenToMap(x, y);
		return new Location(rmp.x, rmp.y);
	}

	// ====================================Bridge================================

	/**
	 * @return 地图角度逆时针为正
	 */
	public float getMapAngle() {
		return mapView.buildingTowardsAngle();
	}

	/**
	 * 设置DIY皮肤
	 *
	 * @param fullFilePath DIY皮肤配置文件路径
	 */
	public void setDiySkin(String fullFilePath){
		mapView.setStyleConfigFile(fullFilePath);
	}

	/**
	 * RTMapModel 转 POI
	 * @param model
	 * @return
	 */
	private POI toPoi(RTMapModel model) {
		// Uses the displayed buildId and floor rather than anything from the model; the category
		// goes through string concatenation, so a null category becomes the text "null".
		POI poi = new POI(buildId, floor, model.getPoiID(), model.mName,
				model.mCenter.getX(), model.mCenter.getY(), model.getStyle(),
				model.mCategory + "");
		poi.setzTop(model.getWallHeight());
		return poi;
	}

	/**
	 * 判断当前位置是否在地图边界内
	 * @param location
	 * @return
	 */
	public boolean isInMapBound(Location location){
		return isInMapBound(location.getX(), location.getY());
	}

	/**
	 * 判断x,y是否在地图边界内
	 * @param x
	 * @param y
	 * @return
	 */
	public boolean isInMapBound(float x,float y){
		// Returns false until loadOver is set, whatever the coordinates.
		if(!isLoadOver()){
			return false;
		}
		RTMapModel[] shapes = mapView.getModels();
		for (RTMapModel shape : shapes) {
			// Only the first model with style 8 is tested: its result is returned without looking
			// at later models, and false comes back when no model has that style.
			if(shape.mStyle == 8) {
				// Builds a closed polygon from the model's coordinates, the first point through
				// moveTo and the rest through lineTo.
				android.graphics.Path path = new android.graphics.Path();
				for (int i = 0; i < shape.getCoords().length; i++) {
					RTMapPointF coord = shape.getCoords()[i];
					if (path.isEmpty()) {
						path.moveTo(coord.getX(), coord.getY());
					} else {
						path.lineTo(coord.getX(), coord.getY());
					}
				}
				path.close();
				RectF regionBounds = new RectF();
				path.computeBounds(regionBounds, true);
				android.graphics.Region region = new android.graphics.Region();
				// The Region clip is the polygon's bounding box truncated to ints, and the test
				// point is made positive and truncated, e.g. (12.7, -30.2) is tested as (12, 30).
				region.setPath(path, new android.graphics.Region((int) regionBounds.left, (int) regionBounds.top, (int) regionBounds.right, (int) regionBounds.bottom));
				return region.contains((int)Math.abs(x), (int)Math.abs(y));
			}
		}
		return false;
	}

	/**
	 * 获取最右边
	 * @return
	 */
	public float getBuildingMaxX(){
		// Floor bound corners are returned as absolute values; a missing bound or corner yields 0.
		RTMapRectF mapRectF = mapView.floorBound();
		if(null!=mapRectF&&null!=mapRectF.rightBottom){
			return Math.abs(mapRectF.rightBottom.x);
		}
		return 0;
	}

	/**
	 * 获取最左边
	 * @return
	 */
	public float getBuildingMinX(){
		RTMapRectF mapRectF = mapView.floorBound();
		if(null!=mapRectF&&null!=mapRectF.leftTop){
			return Math.abs(mapRectF.leftTop.x);
		}
		return 0;
	}

	/**
	 * 获取最顶部
	 * @return
	 */
	public float getBuildingMaxY(){
		RTMapRectF mapRectF = mapView.floorBound();
		if(null!=mapRectF&&null!=mapRectF.rightBottom){
			return Math.abs(mapRectF.rightBottom.y);
		}
		return 0;
	}

	public boolean isLoadOver(){
		return loadOver;
	}

	private void setLoadOver(boolean loadOver){
		// Progress is reset on both transitions, so after a load completes loadProgress reads 0,
		// not 100.
		synchronized (MapView.LOCK) {
			loadProgress.set(0);
			this.loadOver = loadOver;
		}
	}


	/**
	 * 在整个地图视图内完整展示路径点
	 * @param points
	 */
	public void showPathOverview(List<Location> points){
		// A null or empty list is ignored; otherwise all points are fitted into the engine view's
		// full rectangle, animated over 300.
		if(null==points||points.size()==0){
			return;
		}
		RTMapPointF[] pointFs = new RTMapPointF[points.size()];
		for (int k = 0; k < points.size(); k++) {
			Location p = points.get(k);
			pointFs[k] = new RTMapPointF(p.getX(), p.getY());
		}
		RTMapRectF allViewRect = new RTMapRectF(0, 0, mapView.getWidth(), mapView.getHeight());
		mapView.overallViewMapPointsInScreenRect(pointFs, allViewRect, 300);
	}

	/**
	 * 在屏幕指定区域内完整展示路径点
	 * @param points
	 * @param region
	 */
	public void showPathOverview(List<Location> points, Rect region) {
		if (null == points || points.size() == 0) {
			return;
		}
		RTMapPointF[] pointFs = new RTMapPointF[points.size()];
		for (int k = 0; k < points.size(); k++) {
			Location p = points.get(k);
			pointFs[k] = new RTMapPointF(p.getX(), p.getY());
		}
		// The engine rectangle receives left, top, width and height of region, e.g.
		// Rect(100,200,500,800) passes (100,200,400,600).
		RTMapRectF allViewRect = new RTMapRectF(region.left, region.top, region.width(), region.height());
		mapView.overallViewMapPointsInScreenRect(pointFs, allViewRect, 300);
	}

	/**
	 * 获取最底部
	 * @return
	 */
	public float getBuildingMinY(){
		RTMapRectF mapRectF = mapView.floorBound();
		if(null!=mapRectF&&null!=mapRectF.leftTop){
			return Math.abs(mapRectF.leftTop.y);
		}
		return 0;
	}

	/**
	 * 获取建筑物x方向长度
	 * @return
	 */
	public float getBuildLength(){
		RTMapRectF mapRectF = mapView.floorBound();
		if(null!=mapRectF&&null!=mapRectF.leftTop&& mapRectF.rightBottom!=null){
			// Absolute difference of the two x corners, e.g. leftTop.x 10 and rightBottom.x 110
			// give 100; getBuildWidth does the same with y.
			return Math.abs(mapRectF.rightBottom.x - mapRectF.leftTop.x);
		}
		return 0;
	}

	/**
	 * 获取建筑物y方向宽度
	 * @return
	 */
	public float getBuildWidth(){
		RTMapRectF mapRectF = mapView.floorBound();
		if(null!=mapRectF&&null!=mapRectF.leftTop&&mapRectF.rightBottom!=null){
			return Math.abs(mapRectF.rightBottom.y - mapRectF.leftTop.y);
		}
		return 0;
	}
	/*----------------------------------------------算法接口方法--------------------------------*/
	/**
	 * 获取距离x,y最近的POI
	 * @param x
	 * @param y
	 * @return
	 */
	public POI findNestestPoi(float x, float y) {
		// Ranks by squared distance with the y values of both sides taken as absolute, e.g. query
		// (10, -5) against center (13, 9) gives 3 squared plus 4 squared, 25. Ties keep the
		// earlier model, and null comes back when no model has both a name and a center.
		double disMin = Float.MAX_VALUE;
		int index = -1;
		RTMapModel[] shapes = mapView.getModels();
		for (int i = 0; i < shapes.length; i++) {
			if (RMStringUtils.isEmpty(shapes[i].mName)
					|| shapes[i].mCenter == null) {
				continue;
			}
			double dis = Math.pow(shapes[i].mCenter.getX() - x, 2)
					+ Math.pow(Math.abs(shapes[i].mCenter.getY()) - Math.abs(y), 2);
			if (dis < disMin) {
				disMin = dis;
				index = i;
			}
		}
		return index < 0 ? null : toPoi(shapes[index]);
	}

	/**
	 * 获取距离x， y最近且名称匹配name的点
	 * @param x
	 * @param y
	 * @param name 为空不判断
	 * @param isFullName 是否全称匹配
	 * @return
	 */
	public POI findNestestPoi(float x, float y, String name, boolean isFullName) {
		double disMin = Float.MAX_VALUE;
		int index = -1;
		RTMapModel[] shapes = mapView.getModels();
		for (int i = 0; i < shapes.length; i++) {
			if (RMStringUtils.isEmpty(shapes[i].mName)
					|| shapes[i].mCenter == null) {
				continue;
			}
			// An empty name applies no filter; otherwise isFullName chooses exact equality over
			// substring matching.
			if (!TextUtils.isEmpty(name)
					&& !(isFullName ? shapes[i].mName.equals(name)
							: shapes[i].mName.contains(name))) {
				continue;
			}
			double dis = Math.pow(shapes[i].mCenter.getX() - x, 2)
					+ Math.pow(Math.abs(shapes[i].mCenter.getY()) - Math.abs(y), 2);
			if (dis < disMin) {
				disMin = dis;
				index = i;
			}
		}
		return index < 0 ? null : toPoi(shapes[index]);
	}

	/**
	 * 根据名字查找点（一般都查找多个）
	 * @param poiName
	 * @param isFullName 是否全名匹配
	 * @return
	 */
	public List<POI> findPoisByName(String poiName, boolean isFullName) {
		List<POI> pois = new ArrayList<POI>();
		// An empty name, or no loaded models, returns an empty list rather than null.
		if (TextUtils.isEmpty(poiName)) {
			return pois;
		}
		RTMapModel[] shapes = mapView.getModels();
		if (shapes == null || shapes.length == 0) {
			return pois;
		}
		for (RTMapModel shape : shapes) {
			if (RMStringUtils.isEmpty(shape.mName)) {
				continue;
			}
			if (isFullName ? shape.mName.equals(poiName) : shape.mName
					.contains(poiName)) {
				POI poi = toPoi(shape);
				pois.add(poi);
			}
		}
		return pois;
	}

	/**
	 * 根据关键字进行pois检索（一般都检索多个  只支持本地 名字关键字检索）
	 * @param keyWords 关键字(例如name%:以name字符串开头的所有点，%name：以name字符串结尾的所有点，%name%：包含name字符串的所有点，others：全称匹配点)
	 * @return
	 */
	public List<POI> findPoisByKeyWords(String... keyWords) {
		List<POI> pois = new ArrayList<POI>();
		if (keyWords == null || keyWords.length == 0) {
			return pois;
		}
		RTMapModel[] shapes = mapView.getModels();
		if (shapes == null || shapes.length == 0) {
			return pois;
		}
		for (RTMapModel shape : shapes) {
			if (RMStringUtils.isEmpty(shape.mName)) {
				continue;
			}
			// Each keyword is checked separately, so a model matching two keywords is added twice.
			// replace strips every %, inner ones too, and a lone "%" becomes the empty string,
			// which every name contains.
			for (String keyWord : keyWords) {
				if (keyWord.startsWith("%") && keyWord.endsWith("%")) {
					String mkeyWord = keyWord.replace("%", "");
					if (shape.mName.contains(mkeyWord)) {
						POI poi = toPoi(shape);
						pois.add(poi);
					}
				} else if (keyWord.startsWith("%")) {
					String mkeyWord = keyWord.replace("%", "");
					if (shape.mName.endsWith(mkeyWord)) {
						POI poi = toPoi(shape);
						pois.add(poi);
					}
				} else if (keyWord.endsWith("%")) {
					String mkeyWord = keyWord.replace("%", "");
					if (shape.mName.startsWith(mkeyWord)) {
						POI poi = toPoi(shape);
						pois.add(poi);
					}
				} else if (shape.mName.equals(keyWord)) {
					POI poi = toPoi(shape);
					pois.add(poi);
				}
			}
		}
		return pois;
	}

	/**
	 * 按分类进行pois检索（一般都检索多个  只支持本地检索）
	 * @param category 分类(例如max%:以max字符串开头的所有点，%max：以max字符串结尾的所有点，%max%：包含max字符串的所有点，others：全称匹配点)
	 * @return
	 */
	public List<POI> findPoisByCategory(String... category) {
		List<POI> pois = new ArrayList<POI>();
		if (category == null || category.length == 0) {
			return pois;
		}
		RTMapModel[] shapes = mapView.getModels();
		if (shapes == null || shapes.length == 0) {
			return pois;
		}
		for (RTMapModel shape : shapes) {
			if (RMStringUtils.isEmpty(shape.mCategory)) {
				continue;
			}
			// Same pattern rules as the keyword search, applied to the category; a model matching
			// several patterns is added once per pattern.
			for (String cate : category) {
				if (cate.startsWith("%") && cate.endsWith("%")) {
					String mcate = cate.replace("%", "");
					if (shape.mCategory.contains(mcate)) {
						POI poi = toPoi(shape);
						pois.add(poi);
					}
				} else if (cate.startsWith("%")) {
					String mcate = cate.replace("%", "");
					if (shape.mCategory.endsWith(mcate)) {
						POI poi = toPoi(shape);
						pois.add(poi);
					}
				} else if (cate.endsWith("%")) {
					String mcate = cate.replace("%", "");
					if (shape.mCategory.startsWith(mcate)) {
						POI poi = toPoi(shape);
						pois.add(poi);
					}
				} else if (shape.mCategory.equals(cate)) {
					POI poi = toPoi(shape);
					pois.add(poi);
				}
			}
		}
		return pois;
	}

	/**
	 * 根据关键字进行周边检索（一般都检索多个 ，支持本地搜索，关键字为空时搜索全部，有值按名字搜索）
	 * @param keyWord 搜索关键字
	 * @param radius 半径
	 * @param location 圆心点
	 * @return
	 */
	public List<POI> findAroundPOIByKeyWord(String keyWord,float radius, Location location) {
		List<POI> pois = new ArrayList<POI>();
		if (null == location) {
			return pois;
		}
		RTMapModel[] shapes = mapView.getModels();
		if (shapes == null || shapes.length == 0) {
			return pois;
		}
		for (RTMapModel shape : shapes) {
			// An empty keyword returns every model within the radius, unnamed ones included; the
			// query y is used as given while the model y is made positive, and a distance equal to
			// radius still matches.
			if (TextUtils.isEmpty(keyWord)) {
				float length = RMathUtils.distance(location.getX(),
						location.getY(), shape.mCenter.x, Math.abs(shape.mCenter.y));
				if (length <= radius) {
					POI poi = toPoi(shape);
					pois.add(poi);
				}
				continue;
			} else if (TextUtils.isEmpty(shape.mName)) {
				continue;
			}
			float length = RMathUtils.distance(location.getX(),
					location.getY(), shape.mCenter.x, Math.abs(shape.mCenter.y));
			if(length<=radius){
				if (keyWord.startsWith("%") && keyWord.endsWith("%")) {
					String mkeyWord = keyWord.replace("%", "");
					if (shape.mName.contains(mkeyWord)) {
						POI poi = toPoi(shape);
						pois.add(poi);
					}
				} else if (keyWord.startsWith("%")) {
					String mkeyWord = keyWord.replace("%", "");
					if (shape.mName.endsWith(mkeyWord)) {
						POI poi = toPoi(shape);
						pois.add(poi);
					}
				} else if (keyWord.endsWith("%")) {
					String mkeyWord = keyWord.replace("%", "");
					if (shape.mName.startsWith(mkeyWord)) {
						POI poi = toPoi(shape);
						pois.add(poi);
					}
				} else if (shape.mName.equals(keyWord)) {
					POI poi = toPoi(shape);
					pois.add(poi);
				}
			}
		}
		return pois;
	}

	/**
	 * 根据分类进行pois周边检索（一般都检索多个  支持本地搜索，分类为空时搜索全部，有值按分类搜索）
	 * @param category 分类
	 * @param radius 半径
	 * @param location 圆心点
	 * @return
	 */
	public List<POI> findAroundPOIByCategory(String category,float radius, Location location) {
		List<POI> pois = new ArrayList<POI>();
		if (null == location) {
			return pois;
		}
		RTMapModel[] shapes = mapView.getModels();
		if (shapes == null || shapes.length == 0) {
			return pois;
		}
		for (RTMapModel shape : shapes) {
			// Same rules as the keyword variant: an empty category returns every model in range,
			// including those without a category.
			if (TextUtils.isEmpty(category)) {
				float length = RMathUtils.distance(location.getX(),
						location.getY(), shape.mCenter.x, Math.abs(shape.mCenter.y));
				if (length <= radius) {
					POI poi = toPoi(shape);
					pois.add(poi);
				}
				continue;
			} else if (TextUtils.isEmpty(shape.mCategory)) {
				continue;
			}
			float length = RMathUtils.distance(location.getX(),
					location.getY(), shape.mCenter.x, Math.abs(shape.mCenter.y));
			if(length<=radius){
				if (category.startsWith("%") && category.endsWith("%")) {
					String mCate = category.replace("%", "");
					if (shape.mCategory.contains(mCate)) {
						POI poi = toPoi(shape);
						pois.add(poi);
					}
				} else if (category.startsWith("%")) {
					String mCate = category.replace("%", "");
					if (shape.mCategory.endsWith(mCate)) {
						POI poi = toPoi(shape);
						pois.add(poi);
					}
				} else if (category.endsWith("%")) {
					String mCate = category.replace("%", "");
					if (shape.mCategory.startsWith(mCate)) {
						POI poi = toPoi(shape);
						pois.add(poi);
					}

				} else if (shape.mCategory.equals(category)) {
					POI poi = toPoi(shape);
					pois.add(poi);
				}
			}
		}
		return pois;
	}


	/**
	 *
	 * 根据传入点,在距离传入点 radius 内的poi检索（只支持  本地检索）
	 * @param radius 半径
	 * @param location 圆心点
	 * @return
	 */
	public List<POI> findAroundPOI(float radius, Location location) {
		// A ring from 0 to radius, so only named models qualify, unlike findAroundPOIByKeyWord
		// with an empty keyword.
		return findPOIsInScope(0, radius, location);
	}


	public List<POI> findPOIsInScope(float startRadius, float endRadius, Location location) {
		List<POI> pois = new ArrayList<POI>();
		if (null == location) {
			return pois;
		}
		RTMapModel[] shapes = mapView.getModels();
		if (shapes == null || shapes.length == 0) {
			return pois;
		}
		for (RTMapModel shape : shapes) {
			if (TextUtils.isEmpty(shape.mName)) {
				continue;
			}
			float dis = RMathUtils.distance(location.getX(), location.getY(), shape.mCenter.x, Math.abs(shape.mCenter.y));
			// Both bounds are inclusive: with start 5 and end 10, distances of 5 and 10 both
			// match.
			if(dis>=startRadius&&dis<=endRadius) {
				POI poi = toPoi(shape);
				pois.add(poi);
			}
		}
		return pois;
	}

	/**
	 * 获取当前地图上所有的点
	 * @return
	 */
	public List<POI> getAllPOIs(){
		List<POI> pois = new ArrayList<POI>();
		RTMapModel[] shapes = mapView.getModels();
		if (shapes == null || shapes.length == 0) {
			return pois;
		}
		for (RTMapModel shape : shapes) {
			// Includes unnamed models; each becomes a POI tagged with the current building and
			// floor.
			POI poi = toPoi(shape);
			pois.add(poi);
		}
		return pois;
	}

	/**
	 * 获取某建筑信息
	 * @param callBack
	 */
	public void getBuildingInfo(final OnInfoFetchedCallBack<BuildingInfo> callBack){
		// Asynchronous and keyed by the buildId at call time; error code 0 delivers the payload
		// and any other code delivers null, so callers must handle null. The other query methods
		// below follow the same rule.
		RMBuildDetailUtil.requestBuildDetail(buildId, new RMBuildDetailUtil.OnGetBuildDetailListener() {

			@Override
			public void onFinished(RMBuildDetail result) {
				if(result.getError_code()==0){//请求返回成功
					callBack.onInfoFetch(result.getBuild());
				}else{
					callBack.onInfoFetch(null);
				}
			}
		});
	}

	/**
	 * 获取楼层信息
	 * @param callBack
	 */
	public void getFloorInfo(final OnInfoFetchedCallBack<Floor> callBack){
		// Uses both the current buildId and the current floor field.
		RMFloorDetailUtil.requestFloorDetail(buildId, floor, new RMFloorDetailUtil.OnGetFloorDetailListener() {
			@Override
			public void onFinished(RMFloorDetail result) {
				if (result.getError_code() == 0) {
					callBack.onInfoFetch(result.getFloor());
				} else {
					callBack.onInfoFetch(null);
				}
			}
		});
	}

	/**
	 * 获取建筑中的围栏信息
	 * @param callBack
	 */
	public void getGeoFencesInfo(final OnInfoFetchedCallBack<List<Fence>> callBack){
		// Fetches the fences for the whole current building, not only the displayed floor.
		RMGeoFenceUtil.requestGeoFences(buildId,
				new OnGeoFencesFetchedListener() {

					@Override
					public void onGeoFencesFetched(RMGeoFences result) {
						if (result.getError_code() == 0) {
							callBack.onInfoFetch(result.getFences());
						} else {
							callBack.onInfoFetch(null);
						}
					}

				});
	}

	/**
	 * 按关键字获取本建筑的POI
	 * @param floor
	 * @param keyWords
	 * @param pageIndex
	 * @param pageSize
	 * @param callBack
	 */
	public void getPOIsFromThisBuilding(String floor, String keyWords, int pageIndex, int pageSize, final OnInfoFetchedCallBack<List<POIExt>> callBack){
		RMSearchPoiUtil search = new RMSearchPoiUtil(XunluMap.getInstance().getApiKey());
		// Page size is raised to at least 10, e.g. 5 becomes 10; the floor argument shadows the
		// field and is the value sent.
		search.setBuildid(buildId)
		.setFloor(floor)
		.setKeywords(keyWords).setPageindex(pageIndex)
		.setPagesize(pageSize<10?10:pageSize).setOnSearchPOIExtListener(new OnSearchPOIExtListener() {

			@Override
			public void onSearchPOI(RMPOIExts result) {
				if(result.getError_code()==0){
					callBack.onInfoFetch(result.getPoilist());
				}else{
					callBack.onInfoFetch(null);
				}
			}
		}).searchPoi();
	}

	/**
	 * 按分类获取本建筑的POI
	 * @param floor
	 * @param categorys
	 * @param pageIndex
	 * @param pageSize
	 * @param callBack
	 */
	public void getPOIsFromThisBuilding(String floor, String[] categorys, int pageIndex, int pageSize, final OnInfoFetchedCallBack<List<POI>> callBack){
		ArrayList<String> cates = new ArrayList<String>();
		// Copies the array into the list type the request builder takes; unlike the keyword
		// variant, pageSize is sent unchanged.
		for (String cate : categorys) {
			cates.add(cate);
		}
		RMSearchCatePoiUtil search = new RMSearchCatePoiUtil(XunluMap.getInstance().getApiKey());
		search.setBuildid(buildId).setFloor(floor)
		.setClassid(cates).setPageindex(pageIndex)
		.setPagesize(pageSize)
		.setOnSearchPoiListener(new OnSearchPoiListener() {

			@Override
			public void onSearchPoi(RMPOIs result) {
				if (result.getError_code() == 0) {
					callBack.onInfoFetch(result.getPoilist());
				}else{
					callBack.onInfoFetch(null);
				}
			}
		}).searchPoi();
	}

	/**
	 * 获取POI分类信息
	 * @param callBack
	 */
	public void getPOICategroy(final OnInfoFetchedCallBack<List<CateInfo>> callBack){
		// Fetches the category list for the current building, with the same null-on-error rule as
		// the other queries.
		RMBuildPoiCateUtil.requestBuildPoiCate(buildId, new RMBuildPoiCateUtil.OnGetBuildPoiCateListener() {

			@Override
			public void onFinished(RMCateList result) {
				if(result.getError_code()==0){//请求返回成功
					callBack.onInfoFetch(result.getCatelist());
				}else{
					callBack.onInfoFetch(null);
				}
			}
		});
	}
}
