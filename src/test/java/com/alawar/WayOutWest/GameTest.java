package com.alawar.WayOutWest;

import com.pelrovia.zge.GameRenderer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the game as the start does, the test playing the GL thread's part through a GameRenderer,
 * and reads the engine stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	ActivityController<GameActivity> controller;
	GameActivity activity;
	GameRenderer renderer;

	void startGame() {
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		renderer = new GameRenderer(activity.mGameView);
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 800, 480);
	}

	@After
	public void endGame() {
		if (activity != null) {
			activity.terminateGame();
		}
	}

	List<String> engineCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Engine")) {
			calls.add(item.msg);
		}
		return calls;
	}

	/** Renders one frame and returns the engine's calls made during it. */
	List<String> frame() {
		int before = engineCalls().size();
		renderer.onDrawFrame(null);
		List<String> calls = engineCalls();
		return calls.subList(before, calls.size());
	}

	/** Where the content of an entry of the expansion file starts. */
	static long offsetOf(File obb, String content) throws Exception {
		return new String(Files.readAllBytes(obb.toPath()), "ISO-8859-1").indexOf(content);
	}
}
