/*
 * Draws a planned indoor route as map overlay lines and runs two modes. In guide mode a route is
 * requested, split into key route nodes, and one leg can be highlighted at a time. In navigation
 * mode each location update trims the remaining route, draws a dashed connector when off route,
 * reports arrival and asks for a new route after repeated deviation. Route requests go through
 * RMNavigationUtil. Results fill navigatePoints (the whole route) and routePoints (the remaining
 * route). refreshPath splits whichever list is active into per-floor runs in floorPaths and draws
 * one polyline per run into lines, so both lists share indices. Outcomes are reported through the
 * guide and navigation callbacks.
 */
package com.jalbemex.frm.nmap;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalbemex.common.model.POI;
import com.jalbemex.core.model.Location;
import com.jalbemex.core.model.NavigatePoint;
import com.jalbemex.core.model.RMRoute;
import com.jalbemex.core.utils.RMathUtils;
import com.jalbemex.core.utils.Utils;
import com.jalbemex.frm.nmap.listener.LocationListener;
import com.jalbemex.frm.nmap.entry.RouteNode;
import com.jalbemex.frm.nmap.ifs.OnGuidePathPlanCallBack;
import com.jalbemex.frm.nmap.ifs.OnNavigateChangeCallBack;
import com.jalbemex.frm.nmap.route.FloorRoute;
import com.jalbemex.frm.nmap.utils.RtmMath;
import com.jalbemex.net.RMNavigationUtil;
import com.solrotro.core.define.RTMapPointF;
import com.solrotro.core.define.RTMapPolyLine;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 路线图层,绘制以某个POI为目标的路线
 */
public class RouteLayer extends BaseLayer {

	// 遍历路线点时用到的索引数据
	class PathIndex {
		/**
		 * Index into floorPaths, that is, which floor run; -1 until first set.
		 */
		int row = -1;

		/**
		 * Index of a point inside that run's point list.
		 */
		int col = -1;

		public PathIndex(int rowIndex, int colIndex) {
			row = rowIndex;
			col = colIndex;
		}

		public void setRow(int rowIndex) {
			row = rowIndex;
		}

		public void setCol(int colIndex) {
			col = colIndex;
		}

		/**
		 * Sets both to 0, not -1, so after a reset a cursor whose point is never found still
		 * refers to the first point of the first run.
		 */
		public void reset() {
			col = 0;
			row = 0;
		}

	}

	// 偏离路线判定距离限制设定
	public static int DISTANCE_LIMIT = 4;
	
	// 快要到达终点的判定距离
	public static int DISTANCE_END = 10;

	// 在导航模式下,定位偏移时的重新规划路线消息标识
	private static final int NAVIGATION_REPLAN = -99;

	// 定位点处理完成后的回调通知
	private LocationListener locationListener;

	private Context context;

	// in order to change the location which be adhered to the route
	private boolean pathConstraint = false;

	/**
	 * Consecutive navigation updates judged off route; an on-route update resets it, and reaching
	 * 6 calls replanNavigation.
	 */
	private int routeDeviateCount = 0;

	/**
	 * The same count for guide mode, kept by checkDeviation; reaching 6 calls replanGuide.
	 */
	private int guideDeviateCount = 0;

	/**
	 * Target of the latest guide or navigation plan; replanGuide and replanNavigation request a
	 * route to it again.
	 */
	private POI destination;

	/**
	 * True while a navigation request is outstanding; startNavigation sends nothing while it is
	 * set, and onLocationUpdate skips route tracking.
	 */
	private boolean requesting;

	/**
	 * Failed attempts of the current guide request; a retry is sent while it stays below 4, so one
	 * plan makes at most 4 requests.
	 */
	private int guideReplanCount = 0;

	/**
	 * Failed attempts of the current navigation request, with the same limit of 4 requests.
	 */
	private int navigateReplanCount = 0;

	/**
	 * Key nodes of the guide route. updateIndices reads getKeyIndex as a node's position in this
	 * list and getIndex as an index into navigatePoints.
	 */
	private List<RouteNode> routeNodes = new LinkedList<RouteNode>();

	// 路线总距离,单位：千米
	private float distance = 0F;

	// 导航停靠点
	private RouteNode keyRoute;

	// 共享原有导航方式导航路径结果及索引控制变量
	private ArrayList<NavigatePoint> navigatePoints;

	/**
	 * Runs of consecutive active-route points that lie on the displayed building and floor; a
	 * route that leaves the floor and comes back gives two runs.
	 */
	private List<FloorRoute> floorPaths = new ArrayList<FloorRoute>();

	/**
	 * Position of the previous key node's point, the start of the highlighted leg.
	 */
	private PathIndex startIndex = new PathIndex(-1, -1);

	/**
	 * Position of keyRoute's point, the end of the highlighted leg.
	 */
	private PathIndex endIndex = new PathIndex(-1, -1);

	// navigation & positioning
	private ArrayList<NavigatePoint> routePoints;

	/**
	 * Mode flag, true in navigation mode; it decides which point list is drawn and how location
	 * updates are handled.
	 */
	private boolean navigating;

	/**
	 * Latest location from onLocationUpdate; null until the first update, and planning navigation
	 * fails without it.
	 */
	private Location location;

	private int unusedCounter = 0;

	/**
	 * Head of routePoints at the last redraw; onLocationUpdate skips refreshPath while the head is
	 * unchanged.
	 */
	private NavigatePoint lastHeadPoint = null;

	// 路线颜色和宽度设置
	private int lineColor = Color.parseColor("#17AE1C");

	/**
	 * Width in pixels for both the route lines and the dashed line.
	 */
	private int lineWidth = 40;

	// 虚拟线段数据
	private RTMapPolyLine dashedLine;

	/**
	 * The two ends of the dashed connector: the location and the route point it is measured to.
	 */
	private List<RTMapPointF> dashedPoints = new ArrayList<RTMapPointF>();

	// 修改线段宽度(dp)
	public void setLineWidth(int width) {

		// Zero or negative widths are ignored and the old width is kept; lines already on the map
		// are not restyled here.
		if (width <= 0) {
			return;
		}

		this.lineWidth = Utils.dp2px(context, width);

	};

	// 通知定位偏离
	private Handler handler;

	/**
	 * Receives guide-mode events: begin, success, replan and error.
	 */
	private OnGuidePathPlanCallBack guideCallBack;

	private RouteNode lastNode;

	/**
	 * One overlay per floorPaths entry at the same index, with null for runs under 2 points, so
	 * lines.get(startIndex.row) is the run that holds startIndex.
	 */
	private List<RTMapPolyLine> lines = new ArrayList<RTMapPolyLine>();

	private OnNavigateChangeCallBack navigateCallBack;

	/**
	 * Holds the layer only weakly, so a pending message does not keep it alive. A
	 * NAVIGATION_REPLAN message calls onMyLocationObliqued on the handler's thread, and only if
	 * the layer and its context still exist.
	 */
	private static class LayerHandler extends Handler {

		WeakReference<RouteLayer> layerRef;

		public LayerHandler(RouteLayer layer) {
			layerRef = new WeakReference<RouteLayer>(layer);
		}
		public void handleMessage(Message msg) {
			RouteLayer layer = layerRef.get();
			if (layer  != null && layer.context != null && msg.what == NAVIGATION_REPLAN) {
				if(layer.navigateCallBack != null){
					layer.navigateCallBack.onMyLocationObliqued();
				}
			}
		};
	}

	/**
	 * Keeps the context for dp conversion, creates the handler on the calling thread's looper, and
	 * allocates both point lists before any setter can use them.
	 */
	RouteLayer(MapView mapView) {
		super(mapView);
		context = mapView.getContext();
		handler = new LayerHandler(this);
		initLists();
	}

	/**
	 * Empty; this layer takes locations through onLocationUpdate instead.
	 */
	@Override
	public void onBuildChanged() {
		
	}
	
	@Override
	public void onLocationChanged(Location location) {
		
	}
	
	/**
	 * A floor change redraws or replans through refreshFloor.
	 */
	@Override
	public void onFloorChanged() {
		refreshFloor();
	}
	
	public void setOnNavigateChangeCallBack(OnNavigateChangeCallBack callBack) {
		this.navigateCallBack = callBack;
	}

	/**
	 * 设置引导路线规划回调
	 */
	public void setOnGuidePathPlanCallBack(OnGuidePathPlanCallBack callBack) {
		this.guideCallBack = callBack;
	}

	/**
	 * 设置定位结果监听
	 */
	public void setOnLocationDealtListener(LocationListener listener) {
		locationListener = listener;
	}

	/**
	 * 刷新楼层
	 */
	private void refreshFloor() {
		// In navigation mode a floor change does not redraw. It replans instead, and only when the
		// location's floor matches mapView.floor. A null location skips this entirely.
		if (navigating) {
			/**
			 * 导航过程中,如果楼层变化,将不再刷新楼层,而是重新规划路线
			 */
			// 定位点和当前楼层的显示楼层一致,则重新规划路线
			if (location != null
					&& location.getFloor().equals(mapView.floor)) {
				replanNavigation();
			}
		} else {
			// In guide mode the runs are rebuilt for the new floor, and then the highlighted leg
			// is looked up again.
			if (!navigatePoints.isEmpty()) {
				refreshPath();

				// Must follow refreshPath, because the cursors index the freshly rebuilt
				// floorPaths.
				updateIndices();
				// The rows are not compared, so the highlight covers cols startIndex.col to
				// endIndex.col on startIndex.row's line.
				if (startIndex.row > -1 && startIndex.col > -1
						&& endIndex.row > -1 && endIndex.col > startIndex.col) {
					NavigatePoint sp = floorPaths.get(startIndex.row)
							.getNavigatePoints().get(startIndex.col);
					NavigatePoint ep = floorPaths.get(endIndex.row)
							.getNavigatePoints().get(endIndex.col);
					// Highlighting and centering happen only when one end of the leg is on the
					// current building and floor.
					if ((sp.getBuildId().equals(mapView.getCurrentBuildId()) // 起点在当前层
							&& sp.getFloor().equals(mapView
									.getCurrentFloor())) ||
							(ep.getBuildId().equals(mapView.getCurrentBuildId()) // 终点在当前层
									&& ep.getFloor().equals(mapView.getCurrentFloor()))) {
	
						// Valid because drawLines keeps lines index-aligned with floorPaths.
						RTMapPolyLine line = lines.get(startIndex.row);
	
						// 使用rtm api设置分段
						mapView.mapView.setOverlayLineSegmentStyle(line, RTMapPolyLine.highlight_line,
								startIndex.col, endIndex.col);
	
						// 移动到指定位置
						mapView.moveToCenter(ep.getX(), ep.getY());
	
					}
				}
			}
		}
	}

	/**
	 * 重新生成路线
	 */
	private void refreshPath() {

		// An empty active list returns early, so the old lines stay drawn.
		if (navigating) {
			if (routePoints == null || routePoints.isEmpty()) {
				return;
			}
		} else {
			if (navigatePoints == null || navigatePoints.isEmpty()) {
				return;
			}
		}

		buildFloorPaths();
		drawPaths();

	}

	/**
	 * 生成路线
	 */
	private void buildFloorPaths() {
		// Example: with floor A displayed, points on A, A, B, A give runs [p0, p1] and [p3],
		// because the B point sets isCreateNew and the next A point starts a new run.
		ArrayList<NavigatePoint> list = navigating ? routePoints
				: navigatePoints;

		if (list == null || list.size() == 0) {
			return;
		}

		// Cleared only after the empty check, so an empty list keeps the previous runs.
		floorPaths.clear();
		FloorRoute pn = null;
		boolean isCreateNew = true;
		for (int i = 0; i < list.size(); i++) {
			NavigatePoint cnp = list.get(i);
			if (cnp.getBuildId().equals(mapView.getCurrentBuildId())
					&& cnp.getFloor().equals(mapView.getCurrentFloor())) {
				if (isCreateNew) {
					pn = new FloorRoute(cnp.getFloor());
					floorPaths.add(pn);
					isCreateNew = false;
				}
				pn.addNavigatePoint(cnp);
			} else {
				isCreateNew = true;
			}
		}
	}

	/** 绘制路线 */
	private void drawPaths() {
		drawLines();
	}

	/** 绘制虚线 */
	private void drawDashedLine(List<RTMapPointF> dashedPath) {

		// The previous connector is removed first, so at most one is shown; only the first two
		// points of dashedPath are drawn.
		if (dashedLine != null) {
			mapView.mapView.removeOverlayLine(dashedLine);
		}

		if (dashedPath != null && dashedPath.size() > 1) {

			RTMapPointF from = dashedPath.get(0);
			RTMapPointF to = dashedPath.get(1);

			dashedLine = new RTMapPolyLine(new RTMapPointF[] { from, to },
					RTMapPolyLine.dash_line, lineWidth);
			mapView.mapView.addOverlayLine(dashedLine);

		}

	}

	/** 绘制路线 */
	private void drawLines() {

		// With no runs, existing lines are left on the map.
		if (floorPaths.size() < 1) {
			return;
		}

		// All old overlays are removed before new ones are added, so the map shows only the
		// current runs.
		for (RTMapPolyLine line : lines) {
			if (line != null) {
				mapView.mapView.removeOverlayLine(line);
			}
		}

		lines.clear();

		for (int i = 0; i < floorPaths.size(); i++) {

			FloorRoute pn = floorPaths.get(i);

			List<NavigatePoint> path = pn.getNavigatePoints();

			RTMapPointF[] pointFs = new RTMapPointF[path.size()];

			for (int k = 0; k < path.size(); k++) {
				NavigatePoint p = path.get(k);
				pointFs[k] = new RTMapPointF(p.getX(), p.getY());
			}

			// A single-point run cannot form a polyline.
			if (pointFs.length < 2) {
				lines.add(null); // 保持与 floorPaths 下标一致
				continue;
			}

			RTMapPolyLine line = new RTMapPolyLine(pointFs,
					RTMapPolyLine.normal_line, lineWidth);
			mapView.mapView.addOverlayLine(line);
			lines.add(line);
		}
	}

	@Override
	public boolean isEmpty() {
		return !hasData();
	}

	@Override
	public void clearLayer() {

		// Does nothing in navigation mode; stopNavigation or changeToGuide must end that mode
		// first.
		if (navigating) {
			return;
		}

		routeNodes.clear();
		// Empties both point lists, resets the cursors to 0 and zeroes the retry counters.
		navigatePoints.clear();
		routePoints.clear();
		endIndex.reset();
		startIndex.reset();
		keyRoute = null;
		destination = null;
		lastNode = null;
		toDoor = false;
		navigateReplanCount = 0;
		guideReplanCount = 0;

		for (RTMapPolyLine line : lines) {
			if (line != null) {
				mapView.mapView.removeOverlayLine(line);
			}
		}
		lines.clear();

		if (dashedLine != null) {
			mapView.mapView.removeOverlayLine(dashedLine);
		}

	}

	/**
	 * Both lists are created once and then only cleared and refilled, so references handed out by
	 * the getters stay the same objects.
	 */
	private void initLists() {
		navigatePoints = new ArrayList<NavigatePoint>();
		routePoints = new ArrayList<NavigatePoint>();
	}

	/**
	 * Looks only at navigatePoints; routePoints being empty does not count.
	 */
	public boolean hasData() {
		return navigatePoints != null && navigatePoints.size() != 0;
	}

	public List<RouteNode> getRouteNodes() {
		return routeNodes;
	}

	/**
	 * 设置路线关键点
	 */
	public void setKeyRoute(RouteNode rNode) {
		// Ignored when no route exists or while navigating.
		if (navigatePoints.isEmpty() || navigating) {
			return;
		}
		keyRoute = rNode;
		updateIndices();
		// Only floors are compared, not buildings. On another floor this call just loads that map;
		// refreshFloor also highlights using the keyRoute stored here.
		if (!keyRoute.getFloor().equals(mapView.getCurrentFloor())) {
			mapView.loadMap(mapView.getCurrentBuildId(), keyRoute.getFloor());
		} else if (endIndex.row > -1 && startIndex.row > -1
				&& endIndex.col > startIndex.col) {
			RTMapPolyLine line = lines.get(startIndex.row);
			mapView.mapView.setOverlayLineSegmentStyle(line, RTMapPolyLine.highlight_line, startIndex.col,
					endIndex.col);
			mapView.moveToCenter(keyRoute.getX(), keyRoute.getY());
		}
	}

	/**
	 * 更新起始和结束游标
	 */
	private void updateIndices() {
		// With no key node the cursors are left as they were.
		if (keyRoute == null) {
			return;
		}
		startIndex.reset();
		endIndex.reset();
		// Example: keyIndex 2 starts the leg at routeNodes[1]'s point. keyIndex 0 starts it at the
		// first route point.
		int toIndex = keyRoute.getKeyIndex();
		int fromIndex = toIndex - 1;
		NavigatePoint fnp;
		if (fromIndex >= 0) {
			RouteNode fRNode = routeNodes.get(fromIndex);
			fnp = navigatePoints.get(fRNode.getIndex());
		} else {
			fnp = navigatePoints.get(0);
		}
		NavigatePoint tnp = navigatePoints.get(keyRoute.getIndex());

		// Takes the first run and point equal to fnp, leaving both inner and outer loops once
		// found; an unmatched point leaves the cursor at 0 from the reset.
		for (int i = 0; i < floorPaths.size(); i++) {
			FloorRoute pn = floorPaths.get(i);
			List<NavigatePoint> floorPath = pn.getNavigatePoints();
			boolean find = false;
			for (int k = 0; k < floorPath.size(); k++) {
				NavigatePoint p = floorPath.get(k);
				if (p.equals(fnp)) {
					startIndex.setRow(i);
					startIndex.setCol(k);
					find = true;
					break;
				}
			}
			if (find) {
				break;
			}
		}

		for (int i = 0; i < floorPaths.size(); i++) {
			FloorRoute pn = floorPaths.get(i);
			List<NavigatePoint> floorPath = pn.getNavigatePoints();
			boolean find = false;
			for (int k = 0; k < floorPath.size(); k++) {
				NavigatePoint p = floorPath.get(k);
				if (p.equals(tnp)) {
					endIndex.setRow(i);
					endIndex.setCol(k);
					find = true;
					break;
				}
			}
			if (find) {
				break;
			}
		}
	}

	public ArrayList<NavigatePoint> getNavigatePoints() {
		return navigatePoints;
	}

	/**
	 * 设置路线
	 */
	public void setNavigatePoints(ArrayList<NavigatePoint> points) {
		// The old highlight is dropped because its cursors refer to the replaced route.
		startIndex.reset();
		endIndex.reset();
		keyRoute = null;
		navigatePoints.clear();
		// Both lists get the same points but are separate lists, so trimming routePoints during
		// navigation leaves navigatePoints whole.
		navigatePoints.addAll(points);
		updateRoutePoints(points);
	}

	private void updateRoutePoints(ArrayList<NavigatePoint> points) {
		routePoints.clear();
		routePoints.addAll(points);

	}

	public ArrayList<NavigatePoint> getNavigateRoutePoints() {
		return routePoints;
	}

	public boolean isNavigating() {
		return navigating;
	}

	public void planNavigation(POI to) {
		planNavigation(to, false);
	}

	/**
	 * Remembered so replanNavigation requests the same kind of route.
	 */
	private boolean toDoor = false;

	public void planNavigation(POI to, boolean isToDoor) {

		// Kept even when planning fails.
		toDoor = isToDoor;

		// Needs both a known location and a target, otherwise navigation fails at once.
		if (location != null && to != null) {

			destination = to;
			// Set before the reply arrives; a failed reply in OnNavigationListener sets it back to
			// false.
			navigating = true;

			POI from = new POI(location.getBuildId(), location.getFloor(),
					"我的位置", location.getX(), location.getY());

			// 开始导航
			if (navigateCallBack != null) {
				navigateCallBack.onNavigationBegin();
			}

			// isSendStart true makes a successful reply report onNavigationStarted rather than
			// onPathReplaned.
			startNavigation(from, to, isToDoor, true);

		} else {
			// 导航失败(定位未能有效进行)
			if (navigateCallBack != null) {
				navigateCallBack.onNavigationFailed("Unkown the location");
			}
			navigating = false;
		}

	}

	/**
	 * 切换到导航模式
	 */
	public void changeToNavigation() {

		// onNavigationBegin fires before any check, so each failure callback below follows it.
		if (navigateCallBack != null) {
			navigateCallBack.onNavigationBegin();
		}

		if (navigatePoints.isEmpty()) {
			// 引导模式没有路线结果
			if (navigateCallBack != null) {
				navigateCallBack.onNavigationFailed("The Path is empty");
			}
			return;
		}

		if (navigating) {
			// 导航模式
			if (navigateCallBack != null) {
				navigateCallBack.onNavigationFailed("Already in navigation mode");
			}
			return;
		}

		if (location != null) {

			// 初始化一些数据
			requesting = false;
			// Reuses the current guide route without a new request; it needs at least 2 remaining
			// points.
			ArrayList<NavigatePoint> list = getNavigateRoutePoints();
			if (list.size() < 2) {
				// 导航失败(路线错误)
				if (navigateCallBack != null) {
					navigateCallBack
							.onNavigationFailed("The Path's size error");
				}
				return;
			}
			Log.d("mapsdk", "更改为导航模式");
			if (navigateCallBack != null) {
				navigateCallBack.onNavigationStarted(distance,
						getNavigateRoutePoints(), true);
			}
			// Must be set before refreshPath so buildFloorPaths draws from routePoints.
			navigating = true;

			mapView.setLocationMode(3);
			routeDeviateCount = 0;
			// The leg highlight belongs to guide mode only.
			keyRoute = null;
			refreshPath();

		} else {
			// 导航失败(定位未能有效进行)
			if (navigateCallBack != null) {
				navigateCallBack.onNavigationFailed("Unkown the location");
			}
		}

	}

	public void stopNavigation() {
		// Removes the route overlays even when not navigating. onNavigationFinished fires only if
		// navigation was active. routePoints is not cleared here.
		mapView.setLocationMode(2);
		for (RTMapPolyLine line : lines) {
			if (line != null) {
				mapView.mapView.removeOverlayLine(line);
			}
		}
		lines.clear();
		navigateReplanCount = 0;

		if (dashedLine != null) {
			mapView.mapView.removeOverlayLine(dashedLine);
		}

		if (navigating) {
			navigating = false;
			// 通知停止导航
			if (navigateCallBack != null) {
				navigateCallBack.onNavigationFinished();
			}

		}
	}

	/**
	 * 是否约束定位点到路线上,否则为用户实际的定位点
	 */
	public void setPathConstraint(boolean isConstraint) {
		pathConstraint = isConstraint;
	}

	/**
	 * 是否约束定位点到路线上
	 */
	public boolean isConstraint() {
		return pathConstraint;
	}

	/**
	 * Keeps the original request arguments so a failed reply can resend exactly the same request.
	 */
	private class OnNavigationListener implements
			RMNavigationUtil.OnNavigationListener {

		private POI start;

		private POI end;

		private boolean isToDoor;

		private boolean isSendStart;

		public OnNavigationListener(POI from, POI to, boolean isToDoorNav,
				boolean isSendStart) {
			start = from;
			end = to;
			isToDoor = isToDoorNav;
			this.isSendStart = isSendStart;
		}

		@Override
		public void onFinished(RMRoute route) {

			// Error code 0 means success; any other code counts as a failed attempt.
			if (route.getError_code() == 0) {
				// 请求成功
				navigateReplanCount = 0;
				requesting = false;
				// A route under 2 points ends navigation and is not retried.
				if (route.getPointlist().size() < 2) {
					// 导航失败(路线错误)
					if (navigateCallBack != null) {
						navigateCallBack.onNavigationFailed("The Path's size error");
					}
					navigating = false;
					return;
				}
				
				// 设置距离,单位：千米
				distance = route.getDistance() / 1000;
				// 更新路线
				setNavigatePoints(route.getPointlist());

				if (isSendStart) {
					if (navigateCallBack != null) {
						navigateCallBack.onNavigationStarted(distance, route.getPointlist(), false);
					}
					// 设置为跟随模式
					mapView.setLocationMode(3);
				} else {
					if (navigateCallBack != null) {
						navigateCallBack.onPathReplaned(distance, route.getPointlist());
					}
				}
				// A new route starts with a clear deviation count.
				routeDeviateCount = 0;
				// 画线
				refreshPath();
			} else {
				// 路线重新规划,次数达到限制就失败
				navigateReplanCount++;
				// Example: failures 1, 2 and 3 each resend the request, and the 4th reports
				// onNavigationFailed, so up to 4 requests in total.
				if (navigateReplanCount < 4) {
					logMessage(Utils.getClassInfo()
							+ Utils.getMethodName() + Utils.getLineInfo()
							+ " replan navigate " + navigateReplanCount);
					// 释放请求标记,否则重试请求不会发出
					requesting = false;
					startNavigation(start, end, isToDoor, isSendStart);
				} else {
					requesting = false;
					navigateReplanCount = 0;
					logMessage(Utils.getClassInfo()
							+ Utils.getMethodName() + Utils.getLineInfo()
							+ " replan navigate error"
							+ route.getError_msg());
					// 导航重新规划失败
					if (navigateCallBack != null) {
						navigateCallBack.onNavigationFailed(route.getError_msg());
					}
					navigating = false;
				}
			}

		}

	}

	/**
	 * Drops the call while another request is pending, so a replan during a pending request is
	 * lost. The start point's building id picks the building.
	 */
	private void startNavigation(POI start, POI end, boolean isToDoor,
			boolean isSendStart) {
		if (!requesting) {
			requesting = true;
			RMNavigationUtil.requestNavigation(start.getBuildId(), start, end,
					null, true, isToDoor, true, new OnNavigationListener(start,
							end, isToDoor, isSendStart));
		}
	}

	/**
	 * Consulted only in guide mode, from onLocationUpdate.
	 */
	private boolean replanWhenDeviated = false;

	/**
	 * 偏离所取路线时,是否自动重新规划路线
	 */
	public boolean isReplanWhenDeviated() {
		return replanWhenDeviated;
	}

	/**
	 * 设置在偏离所取路线时,是否自动重新规划路线
	 */
	public void setReplanWhenDeviated(boolean isReplan) {
		replanWhenDeviated = isReplan;
	}

	// 检测定位点和路径的偏离
	private void checkDeviation() {
		// Walks segments from the start of the route and stops at the first one not on the
		// location's building and floor. Per segment, a perpendicular foot inside the segment
		// gives fdistance; otherwise the distance to the segment start gives distance. -1 means
		// none found.
		if (!hasData() || navigating) {
			return;
		}

		float distance = -1;

		float fdistance = -1;

		for (int i = 0, size = navigatePoints.size() - 1; i < size; i++) {
			NavigatePoint from = navigatePoints.get(i);
			NavigatePoint to = navigatePoints.get(i + 1);
			if (!to.getFloor().equals(from.getFloor())
					|| !to.getFloor().equals(location.getFloor())
					|| !to.getBuildId().equals(location.getBuildId())
					|| !to.getBuildId().equals(from.getBuildId())) {
				break;
			}
			float[] fp = RtmMath.getVerticalPoint(location.getX(),
					location.getY(), from.getX(), Math.abs(from.getY()),
					to.getX(), Math.abs(to.getY()));
			boolean isInner = RtmMath.getNearlyPoint(fp[0], fp[1],
					from.getX(), Math.abs(from.getY()), to.getX(),
					Math.abs(to.getY()));
			if (isInner) {
				float dis = RMathUtils.distance(location.getX(),
						location.getY(), fp[0], fp[1]);
				if (fdistance == -1 || fdistance > dis) {
					fdistance = dis;
				}
			} else {
				float dis = RMathUtils.distance(location.getX(),
						location.getY(), from.x, from.getY());
				if (distance == -1 || distance > dis) {
					distance = dis;
				}
			}
		}
		// Reads as (distance set and smaller than fdistance) or fdistance unset. If both stay -1,
		// because the first segment is on another floor, -1 is below the limit and the count
		// resets.
		if (distance != -1 && distance < fdistance || fdistance == -1) {
			if (distance < DISTANCE_LIMIT) {
				guideDeviateCount = 0;
			} else {
				++guideDeviateCount;
			}
		} else {
			if (fdistance < DISTANCE_LIMIT) {
				guideDeviateCount = 0;
			} else {
				++guideDeviateCount;
			}
		}
		// Six consecutive off-route checks replan, and the count restarts at 0.
		if (guideDeviateCount >= 6) {
			guideDeviateCount = 0;
			replanGuide();
		}

	}

	/**
	 * Plans from the current location to the stored destination, with isToDoor false.
	 */
	private void replanGuide() {
		if (guideCallBack != null) {
			guideCallBack.onGuidePathReplan();
		}
		POI from = new POI(location.getBuildId(), location.getFloor(), "我的位置",
				location.getX(), location.getY());
		planGuide(from, destination);
	}

	private void requestGuide(POI from, POI to, boolean isToDoor,
			boolean useBegin) {
		logMessage(Utils.getClassInfo() + Utils.getMethodName()
				+ Utils.getLineInfo());
		// Retries pass false, so begin fires once per plan.
		if (useBegin) {
			if (guideCallBack != null) {
				guideCallBack.onGuidePathPlanBegin();
			}
		}

		// Stored before the reply, so replanGuide targets it even if this request fails.
		destination = to;

		RMNavigationUtil.requestNavigation(from.getBuildId(), from, to, null,
				true, isToDoor, true, new RMNavigationUtil.OnNavigationListener() {

					@Override
					public void onFinished(RMRoute route) {
						if (route.getError_code() == 0) {
							// 请求成功
							guideReplanCount = 0;
							int size = route.getPointlist().size();
							if (size < 2) {
								// 失败(路线错误)
								logMessage(Utils.getClassInfo() + Utils.getMethodName() + Utils.getLineInfo() + " route size left 2");
								if (guideCallBack != null) {
									guideCallBack.onGuidePathPlanError("path error");
								}
								return;
								
							}
							// Example: points p0..p4 with p1 and p3 important give nodes p1 (key
							// 0), p3 (key 1) and p4 (key 2, flagged final); the last point always
							// becomes the final node.
							routeNodes.clear();
							for (int i = 0; i < size; i++) {
								NavigatePoint np = route.getPointlist().get(i);
								if (i == size - 1) {
									routeNodes.add(new RouteNode(np, i,
											routeNodes.size(), true));
									// 生成点
									break;
								} else {
									if (np.isImportant()) {
										routeNodes.add(new RouteNode(np, i,
												routeNodes.size()));
									}
								}
							}

							// 更新路线
							setNavigatePoints(route.getPointlist());
							// 画线
							refreshPath();

							// Set after drawing and before the success callback, which reports it.
							distance = route.getDistance() / 1000;

							if (guideCallBack != null) {
								guideCallBack.onGuidePathPlanSuccess(
										distance, route.getPointlist(), routeNodes, false);
							}
							
						} else {
							// 失败
							guideReplanCount++;
							// Retries call requestGuide again from this callback with the same
							// arguments.
							if (guideReplanCount < 4) {
								logMessage(Utils.getClassInfo() + Utils.getMethodName() + Utils.getLineInfo() + " replan guide " + guideReplanCount);
								requestGuide(from, to, isToDoor, false);
							} else {
								logMessage(Utils.getClassInfo() + Utils.getMethodName() + Utils.getLineInfo() + " replan guide error");
								guideReplanCount = 0;
								if (guideCallBack != null) {
									guideCallBack.onGuidePathPlanError(route.getError_msg());
								}
							}

						}
					}
				});

	}

	public void planGuide(POI from, POI to, boolean isToDoor) {
		requestGuide(from, to, isToDoor, true);
	}

	public void planGuide(POI from, POI to) {
		planGuide(from, to, false);
	}

	/**
	 * 切换回引导模式
	 */
	public void changeToGuide() {

		// onGuidePathPlanBegin fires before the mode check.
		if (guideCallBack != null) {
			guideCallBack.onGuidePathPlanBegin();
		}

		if (!navigating) {
			// 引导模式

			if (guideCallBack != null) {
				guideCallBack.onGuidePathPlanError("Alread in guide mode");
			}

			return;

		}

		if (navigateCallBack != null) {
			navigateCallBack.onNavigationFinished();
		}

		// Cleared before the size check, so even the error path leaves navigation mode.
		navigating = false;

		if (routePoints.isEmpty() || routePoints.size() < 2) {

			// 没有路线结果
			if (guideCallBack != null) {
				guideCallBack.onGuidePathPlanError("The Path's size error");
			}

			return;
		}

		// The remaining navigation route, not the original full one, becomes the new guide route,
		// and its key nodes are rebuilt the same way requestGuide builds them.
		routeNodes.clear();
		navigatePoints.clear();
		navigatePoints.addAll(routePoints);

		int size = navigatePoints.size();

		for (int i = 0; i < size; i++) {
			NavigatePoint np = navigatePoints.get(i);

			if (i == size - 1) {
				routeNodes.add(new RouteNode(np, i, routeNodes.size(), true));
				// 生成点
				break;
			} else {
				if (np.isImportant()) {
					routeNodes.add(new RouteNode(np, i, routeNodes.size()));
				}
			}
		}

		startIndex.reset();
		endIndex.reset();
		keyRoute = null;

		mapView.setLocationMode(2);

		// 刷新路径
		refreshPath();

		if (guideCallBack != null) {
			// The distance sent is the last stored total; it is not recomputed for the shortened
			// route.
			guideCallBack.onGuidePathPlanSuccess(distance, navigatePoints, routeNodes, true);
		}

	}

	/**
	 * 定位点更新事件
	 */
	void onLocationUpdate(Location location) {

		// The finally block passes the location to the listener on every exit, including early
		// returns, after any snapping to the route.
		try {

			this.location = location;

			if (!navigating) {
				if (replanWhenDeviated && hasData()) {
					// 如果在开启"偏离所规划路线时,是否重新规划"功能下, 检测定位点和当前路线的距离
					checkDeviation();
				}
				return;
			}

			// While a new route is awaited, the old one is not trimmed.
			if (requesting) {
				return;
			}

			float distance = -1;
			float fdistance = -1;

			// index is the start of the nearest vertex segment. findex is the end index of the
			// segment holding the nearest perpendicular foot, and fpoint is that foot on the
			// location's floor.
			int index = 0;
			int findex = 0;

			NavigatePoint fpoint = null;
			NavigatePoint npoint = null;

			if (routePoints.size() > 1 && !requesting) {
				for (int i = 0, size = routePoints.size() - 1; i < size; i++) {

					NavigatePoint from = routePoints.get(i);
					NavigatePoint to = routePoints.get(i + 1);
					if (!to.getFloor().equals(from.getFloor())
							|| !to.getFloor().equals(location.getFloor())
							|| !to.getBuildId().equals(location.getBuildId())
							|| !to.getBuildId().equals(from.getBuildId())) {
						break;
					}

					// 获取垂点
					float[] fp = RtmMath.getVerticalPoint(location.getX(),
							location.getY(), from.getX(),
							Math.abs(from.getY()), to.getX(),
							Math.abs(to.getY()));
					// 垂足是否在线段内
					boolean isInner = RtmMath.getNearlyPoint(fp[0], fp[1],
							from.getX(), Math.abs(from.getY()), to.getX(),
							Math.abs(to.getY()));
					if (isInner) {
						float dis = RMathUtils.distance(location.getX(),
								location.getY(), fp[0], fp[1]);
						if (fdistance == -1 || fdistance > dis) {
							fdistance = dis;
							findex = i + 1;
							fpoint = new NavigatePoint();
							fpoint.setX(fp[0]);
							fpoint.setY(fp[1]);
							fpoint.setFloor(location.getFloor());
							fpoint.setBuildId(location.getBuildId());
						}

					} else {
						float dis = RMathUtils.distance(location.getX(),
								location.getY(), from.x, from.getY());
						if (distance == -1 || distance > dis) {
							distance = dis;
							index = i;
							npoint = from;
						}
					}

				}

				// The same choice rule as in checkDeviation.
				if (distance != -1 && distance < fdistance || fdistance == -1) {
					if (distance < DISTANCE_LIMIT) {
						routeDeviateCount = 0;
						// 在路线上
						for (int i = 0; i < index; i++) {
							routePoints.remove(0);
						}
						// 在路线内,删除虚线
						dashedPoints.clear();
						if (dashedLine != null) {
							mapView.mapView.removeOverlayLine(dashedLine);
							dashedLine = null;
						}
					} else {
						// Off route, a dashed connector is drawn from the location to the nearest
						// vertex.
						++routeDeviateCount;
						// 绘制虚线 (离散点)
						dashedPoints.clear();
						dashedPoints.add(new RTMapPointF(location.getX(),
								location.getY()));
						dashedPoints.add(new RTMapPointF(npoint.getX(), npoint
								.getY()));
						drawDashedLine(dashedPoints);

					}
				} else {

					if (fdistance < DISTANCE_LIMIT) {
						// 在路线上
						routeDeviateCount = 0;
						// Example: a foot on segment p2-p3 has findex 3. p0, p1 and p2 are removed
						// and the foot is inserted before p3.
						for (int i = 0; i < findex; i++) {
							routePoints.remove(0);
						}
						// 以垂足作为剩余路线的起点
						routePoints.add(0, fpoint);
						dashedPoints.clear();
						if (dashedLine != null) {
							mapView.mapView.removeOverlayLine(dashedLine);
							dashedLine = null;
						}
					} else {
						// 绘制虚线
						if (pathConstraint) {
							// With pathConstraint the location is snapped to the foot instead of
							// drawing a connector, and the update still counts as a deviation.
							location.setX(fpoint.getX());
							location.setY(fpoint.getY());
						} else {
							dashedPoints.clear();
							dashedPoints.add(new RTMapPointF(location.getX(),
									location.getY()));
							dashedPoints.add(new RTMapPointF(fpoint.getX(),
									fpoint.getY()));
							drawDashedLine(dashedPoints);
						}
						++routeDeviateCount;
					}
				}

				// Returning skips the arrival check and redraw; the listener is still notified by
				// finally.
				if (routeDeviateCount >= 6 && !requesting && navigating) {
					// 重新规划,并停止本次更新,等待下次更新
					replanNavigation();
					return;
				}

				// Arrival is tested only near the end, with 5 or fewer points left, against the
				// last point.
				if (routePoints.size() <= 5) {
					// 接近终点
					NavigatePoint p = routePoints.get(routePoints.size() - 1);
					double endDistance = RMathUtils.distance(location.getX(), location
							.getY(), p.getX(), p.getY());
					if (endDistance < DISTANCE_END) {
						logMessage(Utils.getClassInfo() + Utils.getMethodName() + Utils.getLineInfo() + " navigate over");
						if (navigateCallBack != null) {
							navigateCallBack.onArrived();
						}
						// 到达终点
						routePoints.clear();
						// routePoints is emptied before stopping, so no remaining route is drawn
						// again.
						stopNavigation();
						return;
					}
				}

				if (!routePoints.isEmpty()) {
					// The route book is rebuilt from the remaining points on every update, and the
					// first node carries its live distance from the location.
					List<NavigatePoint> tmcache = new ArrayList<NavigatePoint>();
					tmcache.addAll(routePoints);
					List<RouteNode> routeBook = new ArrayList<RouteNode>();
					int psize = tmcache.size();
					for (int i = 0; i < psize; i++) {
						NavigatePoint np = tmcache.get(i);
						if (i == psize - 1) {
							routeBook.add(new RouteNode(np, i, routeBook.size(), true));
							// 生成点
							break;
						}
						if (np.isImportant()) {
							routeBook.add(new RouteNode(np, i, routeBook.size()));
						}
					}
					if (routeBook.size() > 0) {
						RouteNode node = routeBook.get(0);
						float dis = RMathUtils.distance(location.getX(),
								location.getY(), node.getX(), node.getY());
						node.setDistance(dis);
						logMessage(Utils.getClassInfo() + Utils.getMethodName() + Utils.getLineInfo() + " routebook changed");
						if (navigateCallBack != null) {
							navigateCallBack.onRouteBookChanged(routeBook, node);
						}
					}

					NavigatePoint head = routePoints.get(0);
					// 更新路线前景
					if (pathConstraint) {
						// With pathConstraint the reported location becomes the route head.
						location.setX(head.getX());
						location.setY(head.getY());
					}

					// An unchanged head means the drawn route is still current, so the redraw is
					// skipped.
					if (head.equals(lastHeadPoint)) {
						return;
					}
					lastHeadPoint = head;
				}
			}

			// Also reached when routePoints has fewer than 2 points, so a redraw is attempted
			// without any tracking.
			refreshPath();

		} finally {
			if (locationListener != null) {
				locationListener.onLocationUpdate(location);
			}
		}
	}

	/**
	 * The body is empty, so the strings callers build are discarded.
	 */
	private void logMessage(String msg) {
	}

	/**
	 * The message defers the onMyLocationObliqued callback to the handler's thread. The counter,
	 * connector and route lines are then cleared. isSendStart false makes success report
	 * onPathReplaned. location must be non-null here.
	 */
	private void replanNavigation() {
		handler.sendEmptyMessage(NAVIGATION_REPLAN);
		routeDeviateCount = 0;
		dashedPoints.clear();
		if (dashedLine != null) {
			mapView.mapView.removeOverlayLine(dashedLine);
			dashedLine = null;
		}
		for (RTMapPolyLine line : lines) {
			if (line != null) {
				mapView.mapView.removeOverlayLine(line);
			}
		}
		lines.clear();
		POI from = new POI(location.getBuildId(), location.getFloor(), "我的位置",
				location.getX(), location.getY());
		startNavigation(from, destination, toDoor, false);
		// Redraws from whatever routePoints hold once startNavigation returns.
		refreshPath();
	}
}
