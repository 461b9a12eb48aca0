/*
 * Tests the download path of MapView.loadMap against a map service stub that each test starts
 * through map() and that stop() shuts down after it. A floor's cache file lives in the map data
 * directory under the MD5 of "B001_<floor>.imap"; its expected content is the JSON the stub serves
 * from the directory named by the stubs.data system property. The load callback appends "begin",
 * "over" or the error message to events, so every test can check the exact order. Because requests
 * are answered in order, drain waits for all earlier ones by queuing one more and waiting for its
 * answer.
 */
package com.jalbemex.frm.nmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalbemex.common.utils.RMD5Util;
import com.jalbemex.common.utils.RMFileUtil;
import com.jalbemex.frm.nmap.ifs.OnMapLoadCallBack;
import com.jalbemex.net.stub.MapServiceStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Floors not cached (or older than the service's) are downloaded from the map service. */
@RunWith(RobolectricTestRunner.class)
public class MapDownloadTest {

	/**
	 * Set only by map(), so every test must call map() before stop() runs after it.
	 */
	private MapServiceStub service;
	/**
	 * Load progress is not recorded, so the list holds only begin, over and error messages, in
	 * call order.
	 */
	private final List<String> events = new ArrayList<>();

	@After
	public void stop() {
		service.stop();
	}

	private MapView map(boolean updateMap) throws IOException {
		MapView mv = Maps.newMap();
		// The stub is started before the test calls loadMap, so the first download request can be
		// answered.
		service = MapService.start();
		mv.setUpdateMap(updateMap);
		mv.setOnMapLoadCallBack(new OnMapLoadCallBack() {
			public void onMapLoadBegin() { events.add("begin"); }
			public void onMapLoaded(float progress) { }
			public void onMapLoadOver() { events.add("over"); }
			public void onMapLoadError(String errorMsg) { events.add(errorMsg); }
		});
		return mv;
	}

	private static File cached(String floor) {
		// The data directory string is joined directly to the hash, e.g. the hash of
		// "B001_F1.imap" for floor F1.
		return new File(RMFileUtil.getMapDataDir() + RMD5Util.md5("B001_" + floor + ".imap"));
	}

	private static String read(File f) {
		try {
			// A missing file gives null, so a comparison with served content fails instead of
			// throwing.
			return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static String served(String floor) {
		return read(Paths.get(System.getProperty("stubs.data"), "B001_" + floor + ".json").toFile());
	}

	/** Waits until every request sent so far has been answered (they run in order). */
	private static void drain(MapView mv) throws InterruptedException {
		// A list is used as the flag because the callback lambda can only capture an effectively
		// final variable.
		List<Object> done = new ArrayList<>();
		mv.getFloorInfo(done::add);
		MapService.await(() -> !done.isEmpty());
	}

	@Test
	public void downloadsUncachedFloorThenLoadsIt() throws Exception {
		MapView mv = map(true);
		mv.loadMap("B001", "F1");
		MapService.await(() -> events.contains("over"));
		// The download must end in exactly one begin and one over, with no error in between.
		assertEquals(Arrays.asList("begin", "over"), events);
		// The cache file must hold the served JSON unchanged.
		assertEquals(served("F1"), read(cached("F1")));
		assertEquals("F1", mv.getCurrentFloor());
		// The downloaded floor is searchable at once, so its POIs were read from the new file.
		assertEquals(1, mv.findPoisByName("星巴克", true).size());
	}

	@Test
	public void cachedFloorIsReplacedOnlyByNewerVersion() throws Exception {
		MapView mv = map(true);
		// The cache directory may not exist yet, so it is created before the hand-made copies are
		// written.
		cached("F1").getParentFile().mkdirs();
		JSONObject older = new JSONObject(served("F1"));
		// One version older than the service, so loading F1 must replace it with the served file.
		older.put("version", older.getInt("version") - 1);
		Files.write(cached("F1").toPath(), older.toString().getBytes(StandardCharsets.UTF_8));
		// Same version as the service plus an extra field, so keeping this copy can be told apart
		// from downloading it again.
		String current = new JSONObject(served("F2")).put("note", "local copy").toString();
		Files.write(cached("F2").toPath(), current.getBytes(StandardCharsets.UTF_8));

		mv.loadMap("B001", "F1");
		// The floor is current right after loadMap, before the replacement download has been seen.
		assertEquals("F1", mv.getCurrentFloor());
		MapService.await(() -> served("F1").equals(read(cached("F1"))));
		mv.loadMap("B001", "F2");
		drain(mv);
		assertEquals(current, read(cached("F2")));
		// Both loads together send exactly two download requests, yet the same-version F2 copy is
		// kept unchanged.
		assertEquals(2, service.requests().stream().filter("/map/download"::equals).count());
	}

	@Test
	public void failedDownloadIsALoadError() throws Exception {
		MapView mv = map(true);
		mv.loadMap("B001", "F9");
		MapService.await(() -> events.size() > 1);
		// The service's error message for an unknown floor reaches onMapLoadError unchanged, and
		// no "over" follows.
		assertEquals(Arrays.asList("begin", "unknown floor F9"), events);
	}

	@Test
	public void updateMapOffFetchesNothing() throws Exception {
		MapView mv = map(false);
		mv.loadMap("B001", "F1");
		drain(mv);
		// With updates off, no download request is sent and no cache file is written.
		assertFalse(service.requests().contains("/map/download"));
		assertFalse(cached("F1").exists());
		// Only "begin" is reported: with no cached floor and no download, the load neither
		// finishes nor fails.
		assertEquals(Arrays.asList("begin"), events);
		assertTrue(mv.getAllPOIs().isEmpty());
	}
}
