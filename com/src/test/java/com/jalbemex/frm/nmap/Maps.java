package com.jalbemex.frm.nmap;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.jalbemex.common.utils.RMD5Util;
import com.jalbemex.common.utils.RMFileUtil;
import com.jalbemex.core.XunluMap;
import com.solrotro.core.stub.MapEngine;
import com.solrotro.core.texture.RTMTexture;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** Test fixture: cached floor files, a MapView with an 800x600 surface, looper idling. */
final class Maps {

	/**
	 * Copies the stub JSON for one floor into the map data directory, named by the MD5 of
	 * "build_floor.imap", the name loadMap finds a cached floor under. REPLACE_EXISTING lets
	 * repeated calls overwrite an earlier copy.
	 */
	static File place(String build, String floor) throws IOException {
		File f = new File(RMFileUtil.getMapDataDir() + RMD5Util.md5(build + "_" + floor + ".imap"));
		// The data directory may not exist yet. mkdirs does nothing if it already does.
		f.getParentFile().mkdirs();
		Files.copy(Paths.get(System.getProperty("stubs.data"), build + "_" + floor + ".json"), f.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		return f;
	}

	/** A MapView as an app makes it, its GL surface (absent under Robolectric) reported as 800x600. */
	static MapView newMap() {
		// XunluMap.init must come before the MapView is built. Tests that need the map service
		// call init again with its URL.
		XunluMap.init("key", "user", null);
		MapView mv = new MapView(RuntimeEnvironment.getApplication());
		mv.setUpdateMap(false);
		((RTMTexture) mv.mapView.getChildAt(0)).getRenderer().onSurfaceChanged(null, 800, 600);
		// Runs the work queued on the main looper while the view was built, before any test uses
		// the view.
		idle();
		return mv;
	}

	/** A MapView with B001's F1 and F2 cached and F1 loaded. */
	static MapView loaded() throws IOException {
		place("B001", "F1");
		place("B001", "F2");
		MapView mv = newMap();
		mv.loadMap("B001", "F1");
		idle();
		return mv;
	}

	/** Lays the MapView out at 800x600 (its children, the map view included, fill it). */
	static MapView layout(MapView mv) {
		mv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		mv.layout(0, 0, 800, 600);
		return mv;
	}

	static MapEngine engine(MapView mv) {
		return MapEngine.of(mv.mapView.getMapInstance());
	}

	/**
	 * Runs only the tasks already due. Delayed tasks need idleFor to move the clock forward.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
