/*
 * Plays sounds through AudioSystem's static event calls and waits for the audio thread to bring
 * each MediaPlayer to the expected state. The tests check which expansion entry a player reads,
 * whether it loops, and how game commands combine with activity pause and resume. Players are
 * numbered in creation order, so a later play event starting also tells the test that earlier
 * events were handled, given that the audio thread takes them in posting order.
 */
package com.alawar.WayOutWest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.pelrovia.zge.AudioSystem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sounds played from the expansion file by the AudioSystem that GameActivity starts. The host's
 * part: each sound lasts 1 s, and a player's data source is known by its offset in the file.
 */
public class SoundTest extends GameTest {
	File obb;
	/**
	 * Copy-on-write because the audio thread adds players while the test thread reads the list.
	 */
	List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();

	@Before
	public void startWithSounds() throws Exception {
		obb = GameStart.writeObb("door_open.ogg", "door sound", "music.ogg", "music sound");
		// A player's data source becomes its offset in the expansion file as a string, which
		// offsetOf can match.
		DataSource.setFileDescriptorTransform((fd, offset) -> "" + offset);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		startGame();
	}

	/** Waits up to 5 s for the audio thread to bring its n-th player to the state. */
	MediaPlayer player(int n, State state) throws InterruptedException {
		// 500 tries of 10 ms give the 5 s limit; the assertion after the loop reports a state not
		// reached in time.
		for (int i = 0; i < 500 && (players.size() <= n || shadowOf(players.get(n)).getState() != state); ++i) {
			Thread.sleep(10);
		}
		assertEquals(state, shadowOf(players.get(n)).getState());
		return players.get(n);
	}

	@Test
	public void playsOnceAndLoopedByName() throws Exception {
		// "door-open" plays the entry door_open.ogg; type 0 plays once and type 1 loops, as
		// asserted below.
		AudioSystem.postPlayEvent(0, "door-open");
		AudioSystem.postPlayEvent(1, "music");
		MediaPlayer once = player(0, State.STARTED);
		MediaPlayer looped = player(1, State.STARTED);
		assertEquals(DataSource.toDataSource("" + offsetOf(obb, "door sound")), shadowOf(once).getDataSource());
		assertFalse(once.isLooping());
		assertEquals(DataSource.toDataSource("" + offsetOf(obb, "music sound")), shadowOf(looped).getDataSource());
		assertTrue(looped.isLooping());
	}

	@Test
	public void stopsPausesAndResumesById() throws Exception {
		int id = AudioSystem.postPlayEvent(1, "music");
		player(0, State.STARTED);
		// Commands on the id that postPlayEvent returned: 3 pauses, 4 starts the player again and
		// 2 ends it.
		AudioSystem.postCommandEvent(3, id);
		player(0, State.PAUSED);
		AudioSystem.postCommandEvent(4, id);
		player(0, State.STARTED);
		AudioSystem.postCommandEvent(2, id);
		player(0, State.END);
	}

	@Test
	public void activityPauseAndResumeResumeOnlyPlayingSounds() throws Exception {
		AudioSystem.postPlayEvent(1, "music");
		int pausedByGame = AudioSystem.postPlayEvent(1, "door-open");
		player(1, State.STARTED);
		AudioSystem.postCommandEvent(3, pausedByGame);
		player(1, State.PAUSED);
		controller.pause();
		// The player playing at onPause restarts on onResume, while player 1, paused by the game
		// beforehand, stays paused.
		player(0, State.PAUSED);
		controller.resume();
		player(0, State.STARTED);
		assertEquals(State.PAUSED, shadowOf(players.get(1)).getState());
	}

	@Test
	public void soundStoppedWhileActivityPausedStaysStopped() throws Exception {
		int id = AudioSystem.postPlayEvent(1, "music");
		player(0, State.STARTED);
		controller.pause();
		player(0, State.PAUSED);
		AudioSystem.postCommandEvent(2, id);
		controller.resume();
		// This player starting shows the stop posted during the pause was handled, and that the
		// resume did not revive the stopped player.
		AudioSystem.postPlayEvent(0, "door-open");
		player(1, State.STARTED);
		assertEquals(State.END, shadowOf(players.get(0)).getState());
	}

	@Test
	public void finishedSoundReportsStateZeroOnNextFrame() throws Exception {
		int id = AudioSystem.postPlayEvent(0, "door-open");
		player(0, State.STARTED);
		// Running the main looper 2 s past the 1 s sound lets its completion fire; the next frame
		// then reports the id with state 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(List.of("nativeSoundState[" + id + ", 0]", "nativeUpdate[]"), frame());
	}

	@Test
	public void soundMissingFromExpansionFilePlaysNothing() throws Exception {
		int id = AudioSystem.postPlayEvent(1, "gone");
		AudioSystem.postCommandEvent(4, id);
		AudioSystem.postCommandEvent(2, id);
		AudioSystem.postPlayEvent(0, "door-open");
		player(0, State.STARTED);
		// No player is made for "gone", and the commands on its id create none either.
		assertEquals(1, players.size());
	}
}
