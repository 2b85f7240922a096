package com.pelrovia.zge;

/**
 * A touch event queued on the UI thread for the engine's next frame.
 */
public class TouchEventData {
	public int ActionCode;
	public float X;
	public float Y;

	public TouchEventData(int action, float x, float y) {
		ActionCode = action;
		X = x;
		Y = y;
	}
}
