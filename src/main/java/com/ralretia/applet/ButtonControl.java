/*
 * A clickable control that keeps a pressed flag and a roll-over flag and reports activation to its
 * view. A mouse press is handed to the view as a ButtonMouseAction. Its begin, drag and end
 * callbacks set or clear the pressed flag as the pointer stays inside or leaves the zone, and its
 * done callback fires the action when the control is enabled (fStatus). Keyboard activation goes
 * through buttonPress and then buttonUnpress. getRealState folds the enabled, pressed and
 * roll-over flags into one State.
 */
package com.ralretia.applet;

import com.ralretia.util.Log;
import com.ralretia.util.UIProperties;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class ButtonControl extends Control
{
    /**
     * Display states returned by getRealState. DISABLED outranks the rest, then ON (pressed), then
     * ROLL, then OFF.
     */
    public enum State {
        OFF,
        ON,
        ROLL,
        DISABLED,
    };
	/**
	 * Action names that setRollOvered fires to listeners when the pointer enters or leaves.
	 */
	public static final String MOUSE_ENTERED = "mouse_entered";
	public static final String MOUSE_EXITED = "mouse_exited";

	/**
	 * Shared by the mouse, keyboard and setState paths, and read back by getState as the toggle
	 * state. Its starting value comes from the "pressed" property.
	 */
	protected boolean		fPressed;
	
	protected boolean		fAlert;
	protected boolean		fRollOvered;

	/**
	 * Read from the "bring_up_roll" property.
	 */
	private boolean         fShouldBringUpOnRollOver;
	
	public ButtonControl(View father, String name, UIProperties ui, UIProperties text)
	{
		super(father,name,ui,text);
		// getType is overridden by subclasses such as Checkbox, so these lookups use the
		// subclass's type even though they run inside this constructor.
		fPressed = ui.getBoolean("pressed", name, getType(), false);
		fShouldBringUpOnRollOver = ui.getBoolean("bring_up_roll",name,getType(),false);
	}
	
	public ButtonControl(View father, String name, UIProperties ui, UIProperties text, boolean alert)
	{
		this(father,name,ui,text);
		fAlert = alert;
	}
		
	/**
	 * True only when the property is set, the control UI agrees and the control is enabled.
	 */
	@Override
	public boolean shouldBringUp() {
	    return fShouldBringUpOnRollOver && getControlUI().shouldBringUp() && fStatus;
	}

	public String getType() { return "button"; }

	/**
	 * Shows a pressed flash on the calling thread: it paints pressed, blocks for 200 ms, then
	 * paints released. It fires no action, and an interrupt only cuts the pause short.
	 */
	public void press()
	{
		fPressed = true;
		paintImmediately();

		try { Thread.sleep(200); } catch (InterruptedException ie)
		{}
		
		fPressed = false;
		paintImmediately();
	}
	
	
	/**
	 * The keyboard half of a click only marks the button pressed. The action fires later, in
	 * buttonUnpress.
	 */
	public void buttonPress()
	{
	    fPressed = true;
	}

	/**
	 * Releases the button and, if it is enabled, sends the action to the view with the key event.
	 */
	public void buttonUnpress(KeyEvent e)
	{
	    fPressed = false;
	    if (fStatus) {
	        fView.actionPerformed(fOriginator,fAction,e);
	    }
	}
	
	public boolean mousePressed(MouseEvent e)
	{		
		// The view drives the ButtonMouseAction callbacks for this press, and its result is
		// returned unchanged.
		return fView.registerMouseAction(getParent(),new ButtonMouseAction(),e);
	}
	
	public void mouseEnter(java.awt.event.MouseEvent e)
	{
		setRollOvered(true);
	}

	public void mouseExit(java.awt.event.MouseEvent e)
	{
		setRollOvered(false);
	}

	public void mouseMoved(java.awt.event.MouseEvent e)
	{
		// Sets the flag directly, without the PixmapButtonUI update or the MOUSE_ENTERED event
		// that setRollOvered sends.
		fRollOvered = true;
	}
	
	/**
	 * Tracks one press-drag-release sequence. begin accepts the press only inside the zone, and a
	 * disabled button still accepts it but stays unpressed.
	 */
	protected class ButtonMouseAction extends View.AbstractMouseAction
	{
		
		@Override
		public boolean begin(MouseEvent e, Point p)
		{
			if (fZone.contains(p))
			{
				if (fStatus) fPressed = true;
				Log.logDebug("begin : " + getName()+ " press:" + fPressed);
				return true;
			}
			else return false;
		}
				
		/**
		 * Acts only on enabled controls whose drag started inside the zone. The pressed flag then
		 * follows whether the cursor is inside now, so sliding out and back in presses the button
		 * again.
		 */
		@Override
		public boolean drag(MouseEvent e,Point first, Point old, Point cur)
		{
			if (fStatus)
			{
				Log.logDebug("drag: " + e + " f " + cur);
				if (fZone.contains(first))
				{
					if (!fZone.contains(cur))
					{
						Log.logDebug("drag Pressed = false: " + cur);
						fPressed = false;
					}
					else
					{
						Log.logDebug("drag Pressed = true: " + cur);
						fPressed = true;
					}
    				return true;
				}
			}
			return false;
		}

		@Override
		public boolean end(MouseEvent e,Point p)
		{
			Log.logDebug("end: " + p);
			if (fZone.contains(p))
			{
				if (fStatus) fPressed = false;
				Log.logDebug("end OK: " + p);
				return true;
			}
			else return false;
		}
				
		/**
		 * When enabled, the action goes to both the view and the action listeners.
		 */
		@Override
		public void done(MouseEvent e)
		{
			if (fStatus)
			{
				Log.logDebug("done: " + e);
				fView.actionPerformed(fOriginator,fAction,e);
				fireActionListener(fAction);
			}
		}

		@Override
		public void display(GraphicDevice disp,MouseEvent e,Point first,Point old,Point cur, int displaytime)
		{       
		    
		}
	}
	
	/**
	 * Lets callers use the button as a toggle without painting it or firing anything.
	 */
	public void setState(boolean onoff)
	{
	    fPressed = onoff;
	}

	public boolean getState()
	{
	    return fPressed;
	}
	
	/**
	 * Example: an enabled, unpressed, rolled-over button gives ROLL, and a disabled one gives
	 * DISABLED whatever its other flags are.
	 */
	public State getRealState() {
	    return isEnabled() ? getState() ? State.ON : isRollOvered() ? State.ROLL : State.OFF : State.DISABLED;
	}
	
	
    public final boolean isRollOvered() {
        return fRollOvered;
    }
    
	
	
	/**
	 * Keeps a PixmapButtonUI in step with the flag, then fires MOUSE_ENTERED or MOUSE_EXITED as
	 * the action name.
	 */
	private final void setRollOvered(boolean rollOvered) {
	    this.fRollOvered = rollOvered;
	    
	    if (getControlUI() != null && getControlUI() instanceof PixmapButtonUI) {
	        PixmapButtonUI controlUI = (PixmapButtonUI) getControlUI();
	        controlUI.setRollOvered(rollOvered);
	    }
	    
	    fireActionListener(rollOvered ? MOUSE_ENTERED : MOUSE_EXITED);
	}

	
	
	
}
