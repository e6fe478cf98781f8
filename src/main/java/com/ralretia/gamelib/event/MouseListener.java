/*
 * Receives the engine's mouse events; drags, moves and wheel turns come through this same
 * listener.
 */
package com.ralretia.gamelib.event;

public interface MouseListener {

	public void mousePressed(MouseEvent e);

	public void mouseReleased(MouseEvent e);

	public void mouseClicked(MouseEvent e);

	public void mouseEntered(MouseEvent e);

	public void mouseExited(MouseEvent e);

	public void mouseDragged(MouseEvent e);

	public void mouseMoved(MouseEvent e);

	/**
	 * Wheel events arrive through the same listener as other mouse events.
	 */
	public void mouseWheelMoved(MouseWheelEvent e);
}
