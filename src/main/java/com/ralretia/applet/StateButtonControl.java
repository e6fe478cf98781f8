/*
 * A button whose pressed state toggles on each click rather than springing back. Each press
 * registers a fresh mouse action that records the pressed state at that moment, so a drag can
 * restore it. Dragging off the zone puts back the original state and dragging back on re-applies
 * the toggle. On completion the view receives the button's action only while fStatus is set.
 */
package com.ralretia.applet;

import com.ralretia.util.UIProperties;

import java.awt.Point;
import java.awt.event.MouseEvent;

public class StateButtonControl extends ButtonControl
{

	private class StateButtonMouseAction extends ButtonMouseAction
	{
		private boolean fOriginalStatus;
		
		private StateButtonMouseAction()
		{
			super();
			// Captured before begin toggles fPressed, so it is the state from before this press.
			fOriginalStatus = fPressed;
		}
		
		public boolean begin(MouseEvent e, Point p)
		{
			if (fZone.contains(p))
			{
				// The click is claimed whenever it lands in the zone, but the state flips only
				// while fStatus is set.
				if (fStatus)
				{
					fPressed = !fPressed;
				}
				return true;
			}
			else
			{
				return false;
			}
		}

		public boolean drag(MouseEvent e, Point first, Point old, Point cur)
		{
			if (fStatus)
			{
				// Only a drag that started inside the zone moves the state; the pressed state
				// follows the pointer, for example original OFF shows ON inside the zone and OFF
				// outside.
				if (fZone.contains(first))
				{
					if (!fZone.contains(cur))
					{
						fPressed = fOriginalStatus;
					}
					else
					{
						fPressed = !fOriginalStatus;
					}
				}

				return true;
			}
			else
			{
				return false;
			}
		}

		/**
		 * True only when the button is released inside the zone.
		 */
		public boolean end(MouseEvent e, Point p)
		{
			if (fZone.contains(p))
			{
				return true;
			}

			return false;
		}

		public void done(MouseEvent e)
		{
			if (fStatus)
			{
				fView.actionPerformed(fOriginator, fAction, e);
			}
		}

		public void display(GraphicDevice g, MouseEvent e, Point first, Point old, Point cur, int display)
		{
			// Repaints the button only for a display value of 1.
			if (display == 1)
			{
				StateButtonControl.this.paint(g.getGraphics());
			}
		}
	}

	public StateButtonControl(View father, String name, UIProperties ui, UIProperties text)
	{
		super(father, name, ui, text);
	}

	public String getType()
	{
		return "statebutton";
	}

	public boolean mousePressed(MouseEvent e)
	{
		return fView.registerMouseAction(new StateButtonMouseAction(), e);
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "[" + fName + (getState()?" ON":" OFF") + ":"+ fZone + "]"; 
	}
}
