/*
 * Receives the engine's key events, whatever the windowing toolkit.
 */
package com.ralretia.gamelib.event;

public interface KeyListener {

	public void keyPressed(KeyEvent e);

	public void keyReleased(KeyEvent e);

	public void keyTyped(KeyEvent e);
}
