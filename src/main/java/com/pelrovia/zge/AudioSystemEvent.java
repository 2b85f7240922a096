package com.pelrovia.zge;

/**
 * An event for AudioSystem's thread: the type (see postPlayEvent and postCommandEvent), the sound
 * id and, for the play types, the sound's name.
 */
public class AudioSystemEvent {
	public int mType;
	public int mID;
	public String mSoundName;

	public AudioSystemEvent(int type, int id, String soundName) {
		mType = type;
		mID = id;
		mSoundName = soundName;
	}
}
