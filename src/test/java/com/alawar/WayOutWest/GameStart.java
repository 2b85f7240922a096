package com.alawar.WayOutWest;

import android.os.Environment;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;

/**
 * The start: runs GameActivity under Robolectric, which hosts Android here. It does the host's
 * part only: writes a small main expansion file, builds the activity through create, start and
 * resume (GameTest.startGame), and calls a GameRenderer's callbacks as the GL thread would, with
 * the log on the console.
 * Run it with: mvn -q test -Dtest=GameStart
 */
public class GameStart extends GameTest {

	/** Writes the main expansion file with stored entries: name, content, name, content... */
	static File writeObb(String... entries) throws IOException {
		File obb = new File(Environment.getExternalStorageDirectory(),
				"Android/obb/com.alawar.WayOutWest/main.1.com.alawar.WayOutWest.obb");
		obb.getParentFile().mkdirs();
		try (ZipArchiveOutputStream zip = new ZipArchiveOutputStream(obb)) {
			zip.setMethod(ZipArchiveOutputStream.STORED);
			for (int i = 0; i < entries.length; i += 2) {
				zip.putArchiveEntry(new ZipArchiveEntry(entries[i]));
				zip.write(entries[i + 1].getBytes());
				zip.closeArchiveEntry();
			}
		}
		return obb;
	}

	@Test
	public void start() throws IOException {
		ShadowLog.stream = System.out;
		writeObb("assets.mp3", "game assets", "assets_en.mp3", "english assets");
		startGame();
		for (int i = 0; i < 3; ++i) {
			renderer.onDrawFrame(null);
		}
	}
}
