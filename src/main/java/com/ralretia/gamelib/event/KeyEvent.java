package com.ralretia.gamelib.event;

/**
 * getPlatformEvent gives the toolkit's original key event.
 */
public interface KeyEvent extends InputEvent {

	public char getKeyChar();

	public int getKeyCode();

	/** The toolkit's own event. */
	public Object getPlatformEvent();
}
