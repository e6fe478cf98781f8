/*
 * A mouse event that also carries the scroll of the wheel.
 */
package com.ralretia.gamelib.event;

public interface MouseWheelEvent extends MouseEvent {

	public int getUnitsToScroll();

	public int getScrollType();

	public int getWheelRotation();
}
