/*
 * Plans guides between POIs and navigates from location fixes through MapView's RouteLayer. Route
 * requests are answered by MapServiceStub, and the drawn lines are read back from the MapEngine.
 * The test class is its own callback: each callback appends a short string to events in arrival
 * order, and the plan, start and replan callbacks also keep the distance, points and nodes for
 * later checks. setUp starts the service after Maps.loaded(), so the XunluMap.init that points at
 * it comes last. Plan answers arrive on the main looper, so tests wait with await.
 */
package com.jalbemex.frm.nmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalbemex.common.model.POI;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.NavigatePoint;
import com.jalbemex.frm.nmap.entry.RouteNode;
import com.jalbemex.frm.nmap.ifs.OnGuidePathPlanCallBack;
import com.jalbemex.frm.nmap.ifs.OnNavigateChangeCallBack;
import com.jalbemex.net.stub.MapServiceStub;
import com.solrotro.core.stub.MapEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Route guidance and navigation: RouteLayer on the engine and map-service stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RouteLayerTest implements OnGuidePathPlanCallBack, OnNavigateChangeCallBack {

	/**
	 * Two POIs on F1 lie 125 apart along y 20, and one is on F2, so a route to it must change
	 * floors.
	 */
	private static final POI STARBUCKS = new POI("B001", "F1", "星巴克", 25, 20);
	private static final POI UNIQLO = new POI("B001", "F1", "优衣库", 150, 20);
	private static final POI HAIDILAO = new POI("B001", "F2", "海底捞", 40, 70);

	private final List<String> events = new ArrayList<>();
	/**
	 * Distance from the last plan, start or replan callback; the tests expect the map length
	 * divided by 1000, so 25,20 to 150,20 gives 0.125.
	 */
	private float km;
	private List<NavigatePoint> points;
	private List<RouteNode> nodes;
	private RouteNode node;
	private MapServiceStub service;
	private MapView mv;
	private RouteLayer layer;

	public void onGuidePathPlanBegin() { events.add("begin"); }
	/**
	 * The flag is part of the recorded string, so a plain guide waits for success false, while a
	 * guide restored from navigation records success true.
	 */
	public void onGuidePathPlanSuccess(float d, List<NavigatePoint> p, List<RouteNode> n, boolean r) { km = d; points = p; nodes = n; events.add("success " + r); }
	public void onGuidePathPlanError(String error) { events.add("error " + error); }
	public void onGuidePathReplan() { events.add("replan"); }
	public void onNavigationBegin() { events.add("navBegin"); }
	public void onNavigationStarted(float d, List<NavigatePoint> p, boolean real) { km = d; points = p; events.add("started " + real); }
	public void onNavigationFinished() { events.add("finished"); }
	public void onNavigationFailed(String message) { events.add("failed " + message); }
	public void onRouteBookChanged(List<RouteNode> book, RouteNode cur) { nodes = book; node = cur; events.add("book"); }
	public void onArrived() { events.add("arrived"); }
	public void onMyLocationObliqued() { events.add("obliqued"); }
	public void onPathReplaned(float d, List<NavigatePoint> p) { km = d; points = p; events.add("replaned"); }

	@Before
	public void setUp() throws Exception {
		mv = Maps.loaded();
		service = MapServiceStub.start();
		XunluMap.init("key", "user", service.baseUrl());
		layer = mv.getRouterLayer();
		layer.setOnGuidePathPlanCallBack(this);
		layer.setOnNavigateChangeCallBack(this);
	}

	@After
	public void tearDown() {
		service.stop();
	}

	/** idles the main looper until the event has come (net results arrive there) */
	private void await(String event) throws InterruptedException {
		for (int i = 0; i < 1000 && !events.contains(event); i++) {
			Thread.sleep(10);
			Maps.idle();
		}
		assertTrue(events + " lacks " + event, events.contains(event));
	}

	private void fix(float x, float y) {
		MapLocationTest.fix(mv, "F1", x, y);
	}

	/** the engine's lines of this type, as "x,y x,y ..." */
	private List<String> lines(int type) {
		List<String> all = new ArrayList<>();
		for (MapEngine.Line l : Maps.engine(mv).lines.values()) {
			if (l.type == type) {
				StringBuilder s = new StringBuilder();
				for (int i = 0; i < l.points.length; i++) {
					s.append(i > 0 ? " " : "").append((int) l.points[i].x).append(',').append((int) l.points[i].y);
				}
				all.add(s.toString());
			}
		}
		return all;
	}

	/**
	 * Waits for success false only, so a plan that ends in an error fails here by timeout.
	 */
	private void guide(POI from, POI to) throws InterruptedException {
		layer.planGuide(from, to);
		await("success false");
	}

	@Test
	public void guideOnOneFloorAndTwoFloors() throws Exception {
		guide(STARBUCKS, UNIQLO);
		assertEquals(Arrays.asList("begin", "success false"), events);
		assertEquals(0.125f, km, 1e-6);
		assertEquals(2, points.size());
		assertEquals(Arrays.asList(1, 8), actions(layer.getRouteNodes()));
		assertEquals(Collections.singletonList("25,20 150,20"), lines(1));

		events.clear();
		guide(STARBUCKS, HAIDILAO); // start, lift on F1, lift on F2, end
		float lx = points.get(1).getX(), ly = points.get(1).getY();
		// The F1 leg ends at the lift point points.get(1) and the F2 leg runs from there to 40,70,
		// so the distance is the two straight legs summed and divided by 1000.
		assertEquals((Math.hypot(lx - 25, ly - 20) + Math.hypot(lx - 40, ly - 70)) / 1000, km, 1e-5);
		assertEquals(Arrays.asList("F1", "F1", "F2", "F2"), floors(points));
		assertEquals(Arrays.asList(1, 5, 8), actions(nodes));
		// Only the F1 leg is drawn while F1 is the loaded floor.
		assertEquals(Collections.singletonList("25,20 " + (int) lx + "," + (int) ly), lines(1));
	}

	private static List<Integer> actions(List<RouteNode> nodes) {
		List<Integer> a = new ArrayList<>();
		for (RouteNode n : nodes) {
			a.add(n.getAction());
		}
		return a;
	}

	private static List<String> floors(List<NavigatePoint> points) {
		List<String> f = new ArrayList<>();
		for (NavigatePoint p : points) {
			f.add(p.getFloor());
		}
		return f;
	}

	@Test
	public void keyRouteOnAnotherFloorLoadsIt() throws Exception {
		guide(STARBUCKS, HAIDILAO);
		// nodes.get(2) is the third route node, on F2, so making it the key route is expected to
		// switch the map to F2, draw that floor's leg and centre the view on x 40.
		layer.setKeyRoute(nodes.get(2));
		Maps.idle();
		assertEquals("F2", mv.getCurrentFloor());
		assertEquals(Collections.singletonList((int) points.get(2).getX() + "," + (int) points.get(2).getY() + " 40,70"), lines(1));
		MapEngine.Line line = Maps.engine(mv).lines.values().iterator().next();
		assertArrayEquals(new int[]{0, 1, 0}, line.segments.get(0)); // highlighted from the lift to the end
		assertEquals(40, Maps.engine(mv).center().x, 1e-3);
	}

	@Test
	public void sixFixesOffTheRouteReplanTheGuide() throws Exception {
		guide(STARBUCKS, UNIQLO);
		layer.setReplanWhenDeviated(true);
		for (int i = 0; i < 5; i++) {
			fix(80, 40);
		}
		assertFalse(events.contains("replan"));
		fix(80, 21); // on the route: the count starts again
		events.clear();
		for (int i = 0; i < 6; i++) {
			fix(80, 40);
		}
		await("success false");
		assertEquals(Arrays.asList("replan", "begin", "success false"), events);
		// The new plan starts from the last fix, at x 80.
		assertEquals(80, points.get(0).getX(), 0);
	}

	@Test
	public void refusedRouteRetriesThreeTimesThenFails() throws Exception {
		layer.planGuide(STARBUCKS, new POI("B001", "F9", "无", 1, 1));
		await("error unknown floor F9");
		assertEquals(Arrays.asList("begin", "error unknown floor F9"), events);
		// Four requests go to /route/plan before the single error callback.
		assertEquals(4, Collections.frequency(service.requests(), "/route/plan"));
	}

	/**
	 * A fix must come first: planNavigation without a known location fails at once, as the next
	 * test shows.
	 */
	private void navigate() throws InterruptedException {
		fix(30, 20);
		layer.planNavigation(UNIQLO);
		await("started false");
	}

	@Test
	public void navigateAlongTheRouteToTheEnd() throws Exception {
		layer.planNavigation(UNIQLO);
		// The failure is reported synchronously, with no wait, and navigation does not start.
		assertEquals(Collections.singletonList("failed Unkown the location"), events);
		assertFalse(layer.isNavigating());
		navigate();
		assertEquals(Arrays.asList("failed Unkown the location", "navBegin", "started false"), events);
		assertTrue(layer.isNavigating());
		assertEquals(0.12f, km, 1e-6);
		assertEquals(3, mv.getLocationMode());
		assertEquals(Collections.singletonList("30,20 150,20"), lines(1));

		fix(60, 21); // on the route: it goes on from the foot
		assertEquals("book", events.get(3));
		assertEquals(8, node.getAction());
		assertEquals(Math.hypot(90, 1), node.getDistance(), 0.01);
		assertEquals(Collections.singletonList("60,20 150,20"), lines(1));
		layer.setPathConstraint(true);
		fix(100, 40); // off the route: put on the head of the route, no dashed line
		assertEquals(60, mv.getCurrentLocation().getX(), 0);
		assertEquals(20, mv.getCurrentLocation().getY(), 0);
		assertEquals(0, lines(2).size());
		layer.setPathConstraint(false);
		fix(80, 40);
		// Without the constraint, the off-route fix stays where it is and a type 2 line joins it
		// to its foot on the route, 80,20.
		assertEquals(Collections.singletonList("80,40 80,20"), lines(2));

		events.clear();
		// A fix 5 from the end counts as arrived: navigation finishes, the location mode goes back
		// to 2 and every engine line is removed.
		fix(145, 20);
		assertEquals(Arrays.asList("arrived", "finished"), events);
		assertFalse(layer.isNavigating());
		assertEquals(2, mv.getLocationMode());
		assertEquals(0, Maps.engine(mv).lines.size());
	}

	@Test
	public void sixFixesOffTheRouteReplanTheNavigation() throws Exception {
		navigate();
		events.clear();
		for (int i = 0; i < 6; i++) {
			fix(80, 40);
		}
		await("replaned");
		// Each of the first five off-route fixes still reports a route book change; the sixth
		// reports the deviation and the replan instead.
		assertEquals(Arrays.asList("book", "book", "book", "book", "book", "obliqued", "replaned"), events);
		// The replanned route runs straight from the fix at 80,40 to the end at 150,20.
		assertEquals(Math.hypot(70, 20) / 1000, km, 1e-6);
		assertEquals(Collections.singletonList("80,40 150,20"), lines(1));
		assertEquals(0, lines(2).size());
	}

	@Test
	public void switchesBetweenGuideAndNavigation() throws Exception {
		layer.changeToNavigation();
		guide(STARBUCKS, UNIQLO);
		layer.changeToGuide();
		fix(25, 20);
		layer.changeToNavigation();
		assertTrue(layer.isNavigating());
		assertEquals(3, mv.getLocationMode());
		layer.changeToGuide();
		// Expected order: a failed start with no path, the guide, a refused switch to guide while
		// already guiding, navigation on the existing route (started true), then a switch back
		// that finishes navigation and restores the guide (success true).
		assertEquals(Arrays.asList("navBegin", "failed The Path is empty", "begin", "success false", "begin",
				"error Alread in guide mode", "navBegin", "started true", "begin", "finished", "success true"), events);
		assertFalse(layer.isNavigating());
		assertEquals(2, mv.getLocationMode());
		assertEquals(Arrays.asList(1, 8), actions(nodes));
		assertEquals(Collections.singletonList("25,20 150,20"), lines(1));
	}
}
