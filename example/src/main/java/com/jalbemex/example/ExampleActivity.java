/*
 * Initialises XunluMap with a fixed key and user and the server address from the launching intent,
 * shows a MapView and loads floor F1 of building B001. When loading is over, it looks up the first
 * POI named 星巴克, marks it with a plain coloured icon and asks the router layer for a route from it
 * to a POI on F2. The callbacks only store results in package-visible fields, which ExampleRun
 * reads after pumping the main looper.
 */
package com.jalbemex.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.jalbemex.common.model.POI;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.NavigatePoint;
import com.jalbemex.frm.nmap.MapView;
import com.jalbemex.frm.nmap.entry.Marker;
import com.jalbemex.frm.nmap.entry.RouteNode;
import com.jalbemex.frm.nmap.ifs.OnGuidePathPlanCallBack;
import com.jalbemex.frm.nmap.ifs.OnMapLoadCallBack;

import java.util.List;

/**
 * 示例：显示建筑B001的F1层，在搜到的"星巴克"上放一个标记，并规划从那里到F2层肯德基的路线。
 * 地图服务地址由 Intent 的 "server" 参数给出。
 */
public class ExampleActivity extends Activity {

	/**
	 * Intent extra holding the map service base URL handed to XunluMap.init.
	 */
	public static final String EXTRA_SERVER = "server";

	MapView mapView;
	POI shop;
	Marker marker;
	/**
	 * Stays -1 until a route has been planned.
	 */
	float routeKm = -1;
	List<RouteNode> routeNodes;
	/**
	 * Last load or route-planning error message; null while none has occurred.
	 */
	String error;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XunluMap.init("example-key", "example-user", getIntent().getStringExtra(EXTRA_SERVER));
		mapView = new MapView(this);
		setContentView(mapView);
		mapView.setOnMapLoadCallBack(new OnMapLoadCallBack() {
			@Override
			public void onMapLoadBegin() {
			}

			@Override
			public void onMapLoaded(float progress) {
			}

			@Override
			public void onMapLoadOver() {
				// Runs only while no shop has been found. If the search found nothing, a later
				// load tries again; once a shop is found, later loads add no second marker or
				// route.
				if (shop == null) {
					showShop();
				}
			}

			@Override
			public void onMapLoadError(String errorMsg) {
				error = errorMsg;
			}
		});
		mapView.getRouterLayer().setOnGuidePathPlanCallBack(new OnGuidePathPlanCallBack() {
			@Override
			public void onGuidePathPlanBegin() {
			}

			@Override
			public void onGuidePathPlanSuccess(float distance, List<NavigatePoint> navList, List<RouteNode> pointAry,
					boolean rndStatus) {
				// The distance is kept as routeKm, which ExampleRun prints in km.
				routeKm = distance;
				routeNodes = pointAry;
			}

			@Override
			public void onGuidePathPlanError(String errorMsg) {
				error = errorMsg;
			}

			@Override
			public void onGuidePathReplan() {
			}
		});
		mapView.loadMap("B001", "F1");
	}

	private void showShop() {
		List<POI> found = mapView.findPoisByName("星巴克", true);
		// No match leaves shop null, so no marker or route is made.
		if (found.isEmpty()) {
			return;
		}
		shop = found.get(0);
		// The icon is a 32 by 48 ARGB_8888 bitmap.
		Bitmap icon = Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.rgb(46, 160, 67)); // 标记图标：实心绿块，与蓝/红定位图标区分
		marker = new Marker(shop, icon);
		mapView.drawMarker(marker);
		// The destination is built by hand on floor F2 of the same building, so the planned route
		// spans two floors.
		mapView.getRouterLayer().planGuide(shop, new POI("B001", "F2", 201, "肯德基", 40, 35, 1, "快餐"));
	}
}
