/*
 * Plays game sounds on a background thread that acts on queued events. The static post methods
 * queue events that each carry a type and a sound id. run() drains the queue every 50 ms: it opens
 * the sound from the activity's expansion file, creates one MediaPlayer per id and records the
 * player in two maps under a shared lock. Later events stop, pause or resume players by id, or
 * pause and resume all of them. Completion callbacks report the id to the activity as state 0 and
 * then release the player. init must be called once to start the thread, and shutdown ends the
 * loop.
 */
package com.pelrovia.zge;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.alawar.WayOutWest.GameActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public class AudioSystem extends Thread implements
		MediaPlayer.OnCompletionListener {

	/**
	 * All event producers share this static queue through the post methods, and only the run loop
	 * takes from it.
	 */
	private static LinkedBlockingQueue<AudioSystemEvent> mEvents = new LinkedBlockingQueue<AudioSystemEvent>();
	/**
	 * This map and the next mirror each other: id to player for commands, player to id for
	 * completion callbacks; both are changed only under mPlayersMapLock.
	 */
	private static TreeMap<Integer, MediaPlayer> mIdToPlayerMap = new TreeMap<Integer, MediaPlayer>();
	private static HashMap<MediaPlayer, Integer> mPlayerToIDMap = new HashMap<MediaPlayer, Integer>();
    /**
     * Holds the players that pause-all found playing, in order, so that resume-all restarts those
     * and no others.
     */
    private static Queue<MediaPlayer> PausedSound = new LinkedList<MediaPlayer>();
	private static ReentrantLock mPlayersMapLock = new ReentrantLock();
	/**
	 * Each play request takes the current value and bumps it, so the first request gets id 0 and
	 * the second gets 1.
	 */
	private static int mLastSoundID = 0;

	private Context mContext;
	private HashMap<String, String> mResources;
	private volatile boolean mIsRunning = false;
	private GameActivity gActivity = null;

	public AudioSystem(Context context) {
		super();
		mContext = context;
	}

	/**
	 * A second call while running returns false and changes nothing; the flag is set before
	 * start() so the run loop does not exit at once.
	 */
	public boolean init(HashMap<String, String> resources, GameActivity gActivity) {
		boolean result = true;
		if (mIsRunning) {
			result = false;
		} else {
			this.gActivity = gActivity;
			mResources = resources;
			nativeInit();
			mIsRunning = true;
			start();
		}
		return result;
	}

	/**
	 * Only clears the flag, so the loop exits after it finishes its current drain and sleep;
	 * existing players are left as they are.
	 */
	public void shutdown() {
		mIsRunning = false;
	}

	/**
	 * The id is returned before any player exists, so the caller can send commands for it at once;
	 * type 0 plays once and type 1 loops.
	 */
	public static int postPlayEvent(int type, String soundName) {
		int id = mLastSoundID;
		++mLastSoundID;
		AudioSystemEvent event = new AudioSystemEvent(type, id, soundName);
		
		try {
			mEvents.put(event);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return id;
	}
	
	/**
	 * Types 2, 3 and 4 stop, pause and resume the given id; types 5 and 6 act on all players and
	 * ignore the id.
	 */
	public static void postCommandEvent(int type, int id) {
		AudioSystemEvent event = new AudioSystemEvent(type, id, null);
		
		try {
			mEvents.put(event);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		while(mIsRunning) {
			// With this thread as the only consumer, a non-empty queue means take() returns
			// without blocking.
			while(!mEvents.isEmpty()) {
				try {
					AudioSystemEvent event = mEvents.take();
					switch(event.mType) {
						// play once / play looped
						case 0:
						case 1: {
					
							AssetFileDescriptor afd = null;
							// For example, the name "coin-drop" is looked up as "coin_drop.ogg".
							String soundName = event.mSoundName.replace('-', '_') + ".ogg";
							if (gActivity.expansionFile != null) {
								afd = gActivity.expansionFile.getAssetFileDescriptor(soundName);
							}

							MediaPlayer mp = afd != null ? new MediaPlayer() : null;
							// Without an expansion file or a matching entry, no player is
							// created, and later commands for this id find nothing.
							if(mp != null && afd != null) {
								try {
									mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
									mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
									afd.getLength());
									afd.close();
									mp.setOnCompletionListener(this);
									// A looping player raises no completion callback, so it stays
									// registered until a stop command.
									mp.setLooping(event.mType == 1);
									mp.prepare();
									mp.start();
									Log.d("AudioSystem", " sound played SoundName = " + soundName + " soundID = " + event.mID);
								} catch (IOException e) {
									e.printStackTrace();
									try {
										afd.close();
									} catch (IOException ex) {
									}
								}
							
								// The player is registered only after start(), under the lock that
								// onCompletion and the pause/resume commands also take.
								mPlayersMapLock.lock();
								mIdToPlayerMap.put(event.mID, mp);
								mPlayerToIDMap.put(mp, event.mID);
								mPlayersMapLock.unlock();
							}
						} break;
							
						// stop
						case 2: {
							boolean isPlaying = false;
							// Both maps and the paused queue are cleared first, so neither a later
							// command, resume-all nor onCompletion can reach this player.
							mPlayersMapLock.lock();
							MediaPlayer mp = mIdToPlayerMap.get(event.mID);
							mIdToPlayerMap.remove(event.mID);
							mPlayerToIDMap.remove(mp);
							PausedSound.remove(mp);
							mPlayersMapLock.unlock();
							
							if (mp != null) {
								try {
									// isPlaying can throw on a player in an error state; in that
									// case stop is skipped and release still runs.
									isPlaying = mp.isPlaying();								
								} catch (IllegalStateException ex) {
								}
							}
							
							if(mp != null && isPlaying) {
								try {
									mp.stop();
								} catch (IllegalStateException ex) {
									
								}
							}
							if (mp != null) {
								mp.release();
							}
						} break;
						
						// pause one sound
						case 3: {
							mPlayersMapLock.lock();
							// The lock covers only the lookup, and pause runs outside it.
							MediaPlayer mp = mIdToPlayerMap.get(event.mID);
							mPlayersMapLock.unlock();
							if (mp != null) {
								try {
									mp.pause();
								}catch (IllegalStateException ex) {
									
								}
							}
						} break;
						
						// resume one sound
						case 4: {
							mPlayersMapLock.lock();
							MediaPlayer mp = mIdToPlayerMap.get(event.mID);
							mPlayersMapLock.unlock();
							if (mp != null) {
								try {
									mp.start();
								} catch (IllegalStateException ex) {
									
								}
							}
						} break;
						
						// pause all playing sounds
						case 5: {
							mPlayersMapLock.lock();
							try {	
								// Only players that are playing are queued, so a sound paused on
								// its own with type 3 stays paused after resume-all.
								for(Map.Entry<MediaPlayer, Integer> entry : mPlayerToIDMap.entrySet()) {
									MediaPlayer mp = entry.getKey();
									if(mp.isPlaying()) {
										PausedSound.add(mp);
										mp.pause();
									}
								}
							} catch (IllegalStateException ex) {
							}
							mPlayersMapLock.unlock();
						} break;
						
						// resume all sounds paused by case 5
						case 6: {
							mPlayersMapLock.lock();
							try {	
								// Draining the queue with poll empties it, so a second resume-all
								// does nothing.
								MediaPlayer mp = PausedSound.poll();
								while(mp != null) {
									mp.start();
									mp = PausedSound.poll();
								}
							} catch (IllegalStateException ex) {
							}
							mPlayersMapLock.unlock();
						} break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			try {
				sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Players already removed by a stop command are not found here, so only natural endings
		// are reported to the activity.
		mPlayersMapLock.lock();
		Integer id = mPlayerToIDMap.get(mp);
		Log.d("AudioSystem"," onCompletion soundID = " + id);
		if (id != null) {
			mIdToPlayerMap.remove(id);
			gActivity.setSoundState(id, 0);
		}
		mPlayerToIDMap.remove(mp);
    
		try
      {
          mp.stop();
          mp.release();
      }
	  catch (IllegalStateException ex)
	  {

	  }
		mPlayersMapLock.unlock();
	}
	
	native void nativeInit();
}
