/*
 * Scrollbar control that keeps a value inside a min/max range with a visible extent, and converts
 * between that value and a thumb rectangle on a track that sits between minus and plus buttons. A
 * press goes through ScrollbarMouseAction, which classifies the point with hit and then either
 * drags the thumb or starts a background thread. That thread repeats unit or block steps until
 * release, and each change is reported to the AdjustmentListeners. fHitStatus, fValue and the
 * autoscroll fields are shared between the input thread and that thread. Setters keep the range
 * rules through setRangeProperties, and computeThumbRect must run after a change for the thumb to
 * follow.
 */
package com.ralretia.ui.controls;

import com.ralretia.applet.Control;
import com.ralretia.applet.GraphicDevice;
import com.ralretia.applet.GraphicUtilities;
import com.ralretia.applet.View;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.util.Log;
import com.ralretia.util.UIProperties;

import java.awt.Adjustable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.List;

public class ScrollbarControl extends Control implements Runnable, Adjustable {
	public static final String H_SCROLLBAR = "h-scrollbar";
	public static final String V_SCROLLBAR = "v-scrollbar";

	private Pixmap fTrack;
	private Pixmap fThumb;
	private Pixmap fThumbStart;
	private Pixmap fThumbEnd;
	private Rectangle fTrackRect;
	private Rectangle fPlusRect;
	private Rectangle fMinusRect;
	private Rectangle fThumbRect;
	private int fMin;
	private int fMax;
	/**
	 * Volatile because the autoscroll thread updates it while the input thread reads it.
	 */
	private volatile int fValue;
	private int fVisibleAmount;
	private int fOrientation;
	private int fBlockIncrement = 1;
	/**
	 * Once true, range changes no longer overwrite fBlockIncrement with the visible amount.
	 */
	private boolean fBlockIncrementSet;
	private int fUnitIncrement = 1;
	/**
	 * Cross-axis shift of the thumb from the track edge, read from the thumboffset property.
	 */
	private int fThumbOffset;
	private static int AUTOSCROLL_INITIAL_DELAY = 150;
	private static int AUTOSCROLL_DELAY = 40;
	private List<AdjustmentListener> fListeners = new ArrayList<AdjustmentListener>();
	/**
	 * Minimum thumb size; along the scroll axis it is the two cap images together, so a tiny
	 * visible amount still leaves room for both caps.
	 */
	private int fThumbWidth;
	private int fThumbHeight;
	/**
	 * Only the thread stored here keeps looping in run; a newer press replaces it.
	 */
	private volatile Thread fAutoscroll;
	private volatile boolean fAutoScrolling = false;
	/**
	 * True when the track and button rectangles are already in parent coordinates, so mouse points
	 * must not be shifted by fZone.
	 */
	private boolean fOffset;

	
	public static final int VERTICAL	= 0;
	public static final int HORIZONTAL	= 1;
	

	private boolean fPlusActivated;
	private boolean fMinusActivated;
	private static final int NOTHING = -1;

	private static final int THUMB = 0;

	private static final int PLUS = 1;

	private static final int MINUS = 2;

	private static final int BLOCKPLUS = 3;

	private static final int BLOCKMINUS = 4;

	/**
	 * Set by begin and read by the autoscroll loop and by end; volatile because both threads use
	 * it.
	 */
	protected volatile int fHitStatus;

	public ScrollbarControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);
		fOrientation = (ui.getProperty(name+".orientation").equals("vertical")? VERTICAL : HORIZONTAL);
		String type = fOrientation == VERTICAL? V_SCROLLBAR : H_SCROLLBAR;
		
		fTrackRect = GraphicUtilities.getRectangle(ui.getPropertyOrDefault("track.r", name, type));
		fPlusRect = GraphicUtilities.getRectangle(ui.getPropertyOrDefault("plus.r", name, type));
		fMinusRect = GraphicUtilities.getRectangle(ui.getPropertyOrDefault("minus.r", name, type));

        // Track and button rectangles are shifted by the control's zone
        if (ui.getBoolean("offset", name, type)) {
            fOffset = true;
            fTrackRect = GraphicUtilities.offsetRect(fZone, fTrackRect);
            fPlusRect = GraphicUtilities.offsetRect(fZone, fPlusRect);
            fMinusRect = GraphicUtilities.offsetRect(fZone, fMinusRect);
        } 
        
		fTrack = father.loadImage(ui.getPropertyOrDefault("track", name, type));
		fThumbStart = father.loadImage(ui.getPropertyOrDefault("thumbstart", name, type));
		fThumb = father.loadImage(ui.getPropertyOrDefault("thumb", name, type));
		fThumbEnd = father.loadImage(ui.getPropertyOrDefault("thumbend", name, type));
		fThumbOffset = Integer.parseInt(ui.getPropertyOrDefault("thumboffset", name, type));
		
		fMin = ui.getInt("min", name, type, 0);
		fMax = ui.getInt("max", name, type, 100);
		fValue = ui.getInt("value", name, type, 0);
		fVisibleAmount = ui.getInt("visibleamount", name, type, 0);
		fUnitIncrement = 1;
		// The block step defaults to one page of visible amount, or to 1 when no visible amount is
		// configured.
		fBlockIncrement = fVisibleAmount == 0 ? 1 : fVisibleAmount;
		
		// With both caps, the minimum length along the axis is the sum of the cap sizes; otherwise
		// the cross-axis size comes from the middle image and the axis minimum is 0.
		if (fThumbStart != null && fThumbEnd != null) {
			fThumbWidth = fOrientation == HORIZONTAL? fThumbStart.getWidth(null)+fThumbEnd.getWidth(null) : fThumbStart.getWidth(null);
			fThumbHeight = fOrientation == VERTICAL? fThumbStart.getHeight(null)+fThumbEnd.getHeight(null) : fThumbStart.getHeight(null);
		} else {
			fThumbWidth = fOrientation == HORIZONTAL? 0 : fThumb.getWidth();
			fThumbHeight = fOrientation == VERTICAL? 0 : fThumb.getHeight();
		}
		
		fThumbRect = new Rectangle();
		// The rectangle must exist before computeThumbRect fills it in place.
		computeThumbRect();
		father.setControlUI("scrollbar", this, ui);
	}

	public synchronized void addAdjustmentListener(AdjustmentListener listener) {
		fListeners.add(listener);
	}

	/**
	 * Maps the value range onto the track in pixels. With a 200 px track, min 0, max 100, visible
	 * 10 and value 30, the ratio is 2.0, so the thumb is 20 px long and starts 60 px into the
	 * track. The length never drops below the cap-derived minimum.
	 */
	public void computeThumbRect() {
		if (fOrientation == HORIZONTAL) {
			fThumbRect.height = fThumbHeight;
			fThumbRect.y = fTrackRect.y + fThumbOffset;
			
			if (fMax == fMin) {	// cas particulier
				fThumbRect.width = 0;
				fThumbRect.x = fTrackRect.x;
			} else {
				float pixelToValueRatio = (float) fTrackRect.width / (fMax-fMin);				
				fThumbRect.width = (int) (fVisibleAmount*pixelToValueRatio);
				if (fThumbRect.width < fThumbWidth)
					fThumbRect.width = fThumbWidth;
				fThumbRect.x = fTrackRect.x+(int)((fValue-fMin)*pixelToValueRatio);
			}			
		} else  {
			fThumbRect.width = fThumbWidth;
			fThumbRect.x = fTrackRect.x + fThumbOffset;
			
			if (fMax == fMin) {	// cas particulier
				fThumbRect.height = 0;
				fThumbRect.y = fTrackRect.y;
			} else {
				float pixelToValueRatio = (float) fTrackRect.height / (fMax-fMin);
				fThumbRect.height = (int) (fVisibleAmount*pixelToValueRatio);
				if (fThumbRect.height < fThumbHeight)
					fThumbRect.height = fThumbHeight;
				fThumbRect.y = fTrackRect.y+(int)((fValue-fMin)*pixelToValueRatio);
			}
		}		
	}
	
	public String getType() {
		return fOrientation == HORIZONTAL? H_SCROLLBAR : V_SCROLLBAR;
	}

	/**
	 * Classifies a point given in the same coordinates as the rectangles. Inside the track the
	 * thumb wins, then the side of the thumb decides a block step; a point exactly on the thumb's
	 * far edge matches neither test and gives NOTHING. The buttons are only checked outside the
	 * track.
	 */
	public int hit(Point p) {
		if (fTrackRect.contains(p)) {
			if (fThumbRect.contains(p)) return THUMB;
			if (fOrientation == HORIZONTAL && p.getX() > fThumbRect.x+fThumbRect.width) return BLOCKPLUS;
			if (fOrientation == VERTICAL && p.getY() > fThumbRect.y+fThumbRect.height) return BLOCKPLUS;
			if (fOrientation == HORIZONTAL && p.getX() < fThumbRect.x) return BLOCKMINUS;
			if (fOrientation == VERTICAL && p.getY() < fThumbRect.y) return BLOCKMINUS;

		} else {		
			if (fPlusRect.contains(p)) return PLUS;
			if (fMinusRect.contains(p)) return MINUS;
		}

		return NOTHING;
	}

	public boolean mousePressed(MouseEvent e) {
		// Each press hands a fresh ScrollbarMouseAction to the view, so the grab offset never
		// carries over between presses.
		return fView.registerMouseAction(new ScrollbarMouseAction(), e);
	}

    @Override
    public boolean mouseWheelMoved(MouseWheelEvent e) {
        if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
            // Negative units scroll toward the minimum: 3 units up with unit increment 1 gives -3.
            int totalScrollAmount = e.getUnitsToScroll() * getUnitIncrement();
            setValue(getValue() + totalScrollAmount);
            fireAdjustments(AdjustmentEvent.UNIT_INCREMENT, 1);
            // setValue only stores the value, so the thumb is recomputed here.
            computeThumbRect();
        }
        return true;
    }


    /**
     * Mouse gesture handler. Its own fOffset is the grab distance and shadows the outer field,
     * which is why the outer flag is reached through ScrollbarControl.this.
     */
    protected class ScrollbarMouseAction implements View.MouseAction {
		protected int fOffset;

		public boolean begin(MouseEvent e, Point p) {
	       // Without the offset flag the rectangles are zone-relative, so the point is moved into
	       // the control's own coordinates.
	       if (!ScrollbarControl.this.fOffset)
	            p.translate(-fZone.x, -fZone.y);

			fHitStatus = hit(p);
			if (fHitStatus != NOTHING) {
				// Distance from the thumb's leading edge to the press, kept so that dragging moves
				// the thumb without making it jump under the cursor.
				if (fOrientation == HORIZONTAL)
					fOffset = (int) p.getX() - fThumbRect.x;
				else fOffset = (int) p.getY() - fThumbRect.y;

				// Each press makes a new thread; the previous one stops after its current pass
				// because it is no longer fAutoscroll.
				if (fHitStatus == BLOCKPLUS || fHitStatus == BLOCKMINUS || fHitStatus == MINUS || fHitStatus == PLUS) {
					fAutoscroll = new Thread(ScrollbarControl.this);
					fAutoScrolling = true;
					fAutoscroll.start();
				}
				// The activated flags pick the pressed or released button image when painting.
				if (fHitStatus == MINUS) {
					fMinusActivated = true;
					fPlusActivated = false;
				}

				if (fHitStatus == PLUS) {
					fPlusActivated = true;
					fMinusActivated = false;
				}
				return true;
			}

			return false;
		}

		/**
		 * Turns the cursor position back into a value with the inverse of the computeThumbRect
		 * ratio, from min. Listeners get the signed change as a TRACK event.
		 */
		public boolean drag(MouseEvent e, Point first, Point old, Point cur) {
			// Example: with track x 10, width 200, min 0, max 100, grab offset 5 and cursor x 75,
			// the new value is (75-5-10)*0.5 = 30.
			if (fHitStatus == THUMB) {
		        if (!ScrollbarControl.this.fOffset)
		            cur.translate(-fZone.x, -fZone.y);

				int newValue = 0;
				if (fOrientation == HORIZONTAL) {
					float valueToPixelRatio = (float)(fMax-fMin) / fTrackRect.width;
					newValue = fMin + (int) (float) ((cur.getX() - fOffset-fTrackRect.x)*valueToPixelRatio);
				} else if (fOrientation == VERTICAL) {
					float valueToPixelRatio = (float)(fMax-fMin) / fTrackRect.height;
					newValue = fMin + (int) (float) ((cur.getY() - fOffset-fTrackRect.y)*valueToPixelRatio);
				}

				int oldValue = fValue;

				// Written directly rather than through setRangeProperties, so the range and the
				// block increment stay as they are; the clamp keeps value plus visible amount
				// within max.
				fValue = newValue;
				if (fValue > fMax-fVisibleAmount)
					fValue = fMax-fVisibleAmount;
				else if (fValue < fMin)
					fValue = fMin;

				if (fValue != oldValue)
					fireAdjustments(AdjustmentEvent.TRACK, fValue-oldValue);

				computeThumbRect();
				return true;
			} else return (fHitStatus == NOTHING);
		}

		public boolean end(MouseEvent e, Point p) {
			// Clearing the flag lets the autoscroll loop exit after its current pass.
			if (fAutoscroll != null && fAutoscroll.isAlive()) fAutoScrolling = false;
			// Release applies one more step for the pressed part. A click shorter than the 150 ms
			// initial delay therefore moves exactly one step: by the time the thread wakes,
			// fHitStatus is NOTHING and its single pass changes nothing.
			if (fHitStatus == PLUS) {
				setValue(fValue+fUnitIncrement);
				fireAdjustments(AdjustmentEvent.UNIT_INCREMENT, 1);
			} else if (fHitStatus == MINUS) {
				setValue(fValue-fUnitIncrement);
				fireAdjustments(AdjustmentEvent.UNIT_DECREMENT, 1);
			} else if (fHitStatus == BLOCKMINUS) {
				setValue(fValue-fBlockIncrement);
				fireAdjustments(AdjustmentEvent.BLOCK_DECREMENT, fBlockIncrement);
			} else if (fHitStatus == BLOCKPLUS) {
				setValue(fValue+fBlockIncrement);
				fireAdjustments(AdjustmentEvent.BLOCK_INCREMENT, fBlockIncrement);
			}

			// Reset before the thumb is recomputed, so a still-running autoscroll pass sees no
			// target.
			fHitStatus = NOTHING;
			computeThumbRect();
			fMinusActivated = false;
			fPlusActivated = false;
			return true;
		}

		public void done(MouseEvent e) {
		}

		/**
		 * Repaints the control only when the view passes display mode 1.
		 */
		public void display(GraphicDevice g, MouseEvent e, Point first, Point old, Point cur, int display) {
			if (display == 1) {
				ScrollbarControl.this.paint(g.getGraphics());
			}
		}
	}

	public int getUnitIncrement() {
		return fUnitIncrement;
	}

	public int getValue() {
		return fValue;
	}

	public int getVisibleAmount() {
		return fVisibleAmount;
	}

	public int getOrientation() {
		return fOrientation;
	}

	public int getBlockIncrement() {
		return fBlockIncrement;
	}

	public int getMaximum() {
		return fMax;
	}

	public int getMinimum() {
		return fMin;
	}

	public synchronized void removeAdjustmentListener(AdjustmentListener listener) {
		fListeners.remove(listener);
	}

	/**
	 * Waits AUTOSCROLL_INITIAL_DELAY, then steps by the current hit status every AUTOSCROLL_DELAY
	 * ms. The do-while runs one pass even if release already came, and it stops once end clears
	 * fAutoScrolling or a newer press replaces fAutoscroll. Interrupts are swallowed and only cut
	 * a sleep short.
	 */
	public void run() {
		Log.logDebug("autoscroll timer started");
		try {
			Thread.sleep(AUTOSCROLL_INITIAL_DELAY);
		} catch (InterruptedException e1) {
		}
		do {
			if (fHitStatus == MINUS) {
				Log.logDebug("autoscroll timer MINUS");
				setValue(fValue-fUnitIncrement);
				fireAdjustments(AdjustmentEvent.UNIT_DECREMENT, 1);
			} else if (fHitStatus == PLUS) {
				Log.logDebug("autoscroll timer PLUS");
				setValue(fValue+fUnitIncrement);
				fireAdjustments(AdjustmentEvent.UNIT_INCREMENT, 1);
			} else if (fHitStatus == BLOCKMINUS) {
				Log.logDebug("autoscroll timer BLOCKMINUS");
				setValue(fValue-fBlockIncrement);
				fireAdjustments(AdjustmentEvent.BLOCK_DECREMENT, fBlockIncrement);
			} else if (fHitStatus == BLOCKPLUS) {
				Log.logDebug("autoscroll timer BLOCKPLUS");
				setValue(fValue+fBlockIncrement);
				fireAdjustments(AdjustmentEvent.BLOCK_INCREMENT, fBlockIncrement);
			}
			computeThumbRect();
			try {
				Thread.sleep(AUTOSCROLL_DELAY);
			} catch (InterruptedException e) {
			}
		} while (fAutoScrolling && fAutoscroll == Thread.currentThread());
		Log.logDebug("autoscroll timer finished");
	}

	/**
	 * Clamps into [min, max - visible]: with min 0, max 100 and visible 10, 95 becomes 90 and -5
	 * becomes 0. The first line keeps value + visible from overflowing int. The thumb is not
	 * recomputed here.
	 */
	public void setValue(int value) {
		value = Math.min(value, Integer.MAX_VALUE - fVisibleAmount);
		int newValue = Math.max(value, fMin);
		if ((newValue + fVisibleAmount) > fMax) {
			newValue = fMax - fVisibleAmount;
		}
		setRangeProperties(newValue, fVisibleAmount, fMin, fMax);
	}

	public void setVisibleAmount(int visibleAmount) {
		// Negative extents become 0, and the extent is cut so that value plus extent stays within
		// max.
		int newExtent = Math.max(0, visibleAmount);
		if ((fValue + newExtent) > fMax) {
			newExtent = fMax - fValue;
		}
		setRangeProperties(fValue, newExtent, fMin, fMax);

	}

	public void setBlockIncrement(int n) {
		fBlockIncrement = n;
		fBlockIncrementSet = true;
	}
	public void setUnitIncrement(int newValue) {
		fUnitIncrement = newValue;		
	}
	public void setMinimum(int min) {
		// Raising the minimum drags max and value up with it and shrinks the extent to fit.
		int newMax = Math.max(min, fMax);
		int newValue = Math.max(min, fValue);
		int newExtent = Math.min(newMax - newValue, fVisibleAmount);
		setRangeProperties(newValue, newExtent, min, newMax);
	}
	public void setMaximum(int max) {
		// Lowering the maximum may pull min down; the extent shrinks first, then the value moves
		// back so that value plus extent fits.
		int newMin = Math.min(max, fMin);
		int newExtent = Math.min(max - newMin, fVisibleAmount);
		int newValue = Math.min(max - newExtent, fValue);

		setRangeProperties(newValue, newExtent, newMin, max);
	}

	/**
	 * Puts min <= value, value + extent <= max and extent >= 0 in place by stretching min or max
	 * rather than rejecting input. The sum is taken in long to avoid int overflow. Unless
	 * setBlockIncrement was called, every change also resets the block step to the new visible
	 * amount, or 1 when that is 0.
	 */
	private void setRangeProperties(int newValue, int newExtent, int newMin, int newMax) {
		// Example: value 120 with max 100 raises max to 120 and cuts the extent to 0.
		if (newMin > newMax) {
			newMin = newMax;
		}

		if (newValue > newMax) {
			newMax = newValue;
		}

		if (newValue < newMin) {
			newMin = newValue;
		}

		if( (long)newExtent + (long)newValue > (long)newMax) {
			newExtent = newMax - newValue;
		}

		if (newExtent < 0) {
			newExtent = 0;
		}

		// The fields, and the block increment, are only written when something differs.
		boolean isChange = ((newValue != fValue) ||
				(newExtent != fVisibleAmount) ||
				(newMin != fMin) ||
				(newMax != fMax));

		if (isChange) {
			fValue = newValue;
			fVisibleAmount = newExtent;
			fMin = newMin;
			fMax = newMax;
			if (!fBlockIncrementSet)
				fBlockIncrement = newExtent == 0 ? 1 : newExtent;
		}
	}
	/**
	 * Public entry that also moves the thumb, unlike the single-field setters.
	 */
	public void setValues(int newValue, int newExtent, int newMin, int newMax) {
		setRangeProperties(newValue, newExtent, newMin, newMax);
		computeThumbRect();
	}

	public void fireAdjustments(int type, int value) {
		List<AdjustmentListener> targets;
		synchronized (this) {
			// Dispatch works on a copy taken under the lock, so listeners may add or remove
			// listeners while being notified.
			targets = new ArrayList<AdjustmentListener>(fListeners);
		}
		// The event is built with id 0 and the current fValue.
		AdjustmentEvent adjustmentEvt = new AdjustmentEvent(this, 0, type, fValue);

		for (int i=0; i<targets.size(); i++) {
			AdjustmentListener target = targets.get(i);
			target.adjustmentValueChanged(adjustmentEvt);
		}

	}

	public void setOrientation(int orientation) {
		fOrientation = orientation;
	}

	/**
	 * Lays out in zone-relative coordinates, with minus at the origin, plus at the far end and the
	 * track between them. With width 200 and 16 px buttons, the track spans x 16 to 184 and plus
	 * starts at 184. Clearing fOffset makes begin and drag shift mouse points by fZone.
	 */
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x,y,w,h);
		fOffset = false;
		if (fOrientation == HORIZONTAL) {
			fTrackRect.width = fZone.width-fMinusRect.width-fPlusRect.width;
			fTrackRect.x = fMinusRect.width;
			fTrackRect.y = 0;
			fTrackRect.height = fZone.height;
			fPlusRect.x = fZone.width-fPlusRect.width;
			fPlusRect.y = 0;
			fMinusRect.x = 0;
			fMinusRect.y = 0;
		} else {
			fTrackRect.height = fZone.height-fMinusRect.height-fPlusRect.height;
			fTrackRect.x = 0;
			fTrackRect.y = fMinusRect.height;
			fTrackRect.width = fZone.width;
			fPlusRect.y = fZone.height - fPlusRect.height;
			fPlusRect.x = 0;
			fMinusRect.x = 0;
			fMinusRect.y = 0;
		}

		computeThumbRect();
	}

	public boolean getPlusActivated() {
		return fPlusActivated;
	}

	public boolean getMinusActivated() {
		return fMinusActivated;
	}

	public Rectangle getPlusRect() {
		return fPlusRect;
	}

	public Rectangle getMinusRect() {
		return fMinusRect;
	}

	public Rectangle getActualThumbSize() {
		return fThumbRect;
	}

	public Pixmap getThumb() {
		return fThumb;
	}

	public Rectangle getTrackRect() {
		return fTrackRect;
	}


	public Pixmap getTrack() {
		return fTrack;
	}
}
