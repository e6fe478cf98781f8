package com.ralretia.gamelib.event;

import java.awt.Component;

/**
 * A key or mouse event of the engine, whatever the windowing toolkit.
 */
public interface InputEvent {

	/**
	 * Consuming marks the event handled; isConsumed reports it afterwards.
	 */
	public void consume();

	public boolean isConsumed();

	public Component getComponent();

	public int getModifiersEx();

	public int getModifiers();

	public boolean isShiftDown();

	public boolean isControlDown();

	public boolean isMetaDown();

	public boolean isAltDown();
}
