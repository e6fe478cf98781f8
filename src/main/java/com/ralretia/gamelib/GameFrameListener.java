/*
 * Three no-argument callbacks; GameFrame.setGameFrameListener accepts one implementation.
 */
package com.ralretia.gamelib;

public interface GameFrameListener {
	public void initialise();
	public void frameRendering();
	public void windowClosed();
}
