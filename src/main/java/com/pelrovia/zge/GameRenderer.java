/*
 * Forwards each GLSurfaceView renderer callback, on the GL thread, to GameView: surface creation
 * to initOpenGL, size changes to resizeGame and every frame to renderGame.
 */
package com.pelrovia.zge;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer
 {
	private GameView mGameView = null;

	public GameRenderer(GameView gameView) {
		mGameView = gameView;
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		mGameView.renderGame();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mGameView.resizeGame(width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		mGameView.initOpenGL(config);
	}
}
