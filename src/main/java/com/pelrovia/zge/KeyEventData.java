package com.pelrovia.zge;

/**
 * A key event queued on the UI thread for the engine's next frame.
 */
public class KeyEventData {
	public int ActionCode;
	public int KeyCode;
	public int UniChar;

	public KeyEventData(int action, int key, int uni) {
		ActionCode = action;
		KeyCode = key;
		UniChar = uni;
	}
}
