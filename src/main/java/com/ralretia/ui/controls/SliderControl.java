/*
 * Draws a horizontal slider from track, end-cap and thumb pixmaps, and holds a float value that is
 * clamped between a minimum and a maximum read from UI properties. The thumb rectangle is always
 * derived from the value, zone, thumb offsets and view scale, so every change to the value or
 * bounds goes through computeThumbRect. A mouse press registers a ThumbSlideAction that classifies
 * the press with hit, moves the value while the thumb is dragged, and on release steps the value
 * by a tenth of the range when the press landed beside the thumb.
 */
package com.ralretia.ui.controls;

import com.ralretia.applet.Control;
import com.ralretia.applet.GraphicDevice;
import com.ralretia.applet.View;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.util.Log;
import com.ralretia.util.UIProperties;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * A slider is dynamic control that has a value between a minimum and a maximum value.
 * 
 */

public class SliderControl extends Control {
    
    protected Pixmap fTrack;
    
    protected Pixmap fLeft;
    
    protected Pixmap fRight;
    
    protected Pixmap fThumb;
    
    protected Rectangle fThumbRect;
    
    protected float fMin;
    
    protected float fMax;
    
    protected float fValue;
    
    protected int fThumbOffset;
    
    private int fThumbOffsetX;
    
    private int fThumbOffsetY;

    private static final int NOTHING = -1;

    private static final int THUMB = 0;

    private static final int PLUS = 1;

    private static final int MINUS = 2;

    public SliderControl (View father, String name, UIProperties ui,
            UIProperties text) {
        super(father, name, ui, text);

        fTrack = father.loadImage(ui
                .getPropertyOrDefault("track", name, getType()));
        fThumb = father.loadImage(ui
                .getPropertyOrDefault("thumb", name, getType()));
        fLeft = father
                .loadImage(ui.getPropertyOrDefault("left", name, getType()));
        fRight = father
                .loadImage(ui.getPropertyOrDefault("right", name, getType()));

        // The three limits are parsed as integers and then widened to float, so a non-integer
        // property text makes the constructor throw NumberFormatException.
        fMin = Integer.parseInt(ui.getPropertyOrDefault("min", name, getType()));
        fMax = Integer.parseInt(ui.getPropertyOrDefault("max", name, getType()));
        fValue = Integer.parseInt(ui.getPropertyOrDefault("value", name, getType()));

        fThumbOffsetX = ui.getInt("thumb_offsetX", name, getType(), 0);
        fThumbOffsetY = ui.getInt("thumb_offsetY", name, getType(), 0);

        // The rectangle starts as a copy of the zone so that computeThumbRect can write into it;
        // its width and height are replaced there with the scaled thumb size before x is placed.
        fThumbRect = new Rectangle(fZone);
        computeThumbRect();

    }

    /**
     * Clamps the value into range first, so callers may store any value and call this to correct
     * it.
     */
    public void computeThumbRect () {
        if (fValue < fMin) {
            fValue = fMin;
        }
        if (fValue > fMax) {
            fValue = fMax;
        }
        fThumbRect.width = (int) (fThumb.getWidth(null) * fView.getScaleRatio());
        fThumbRect.height = (int) (fThumb.getHeight(null) * fView
                .getScaleRatio());
        // Maps the value linearly onto the travel width. Example: zone x 0 and width 100, thumb
        // width 20, offsets 0, scale 1, range 0 to 10, value 5 gives x = 5 * 80 / 10 = 40.
        fThumbRect.x = fZone.x
                + (int) ((fValue - fMin)
                        * (fZone.width - (fThumbRect.width - fThumbOffsetX
                                * fView.getScaleRatio())) / (fMax - fMin))
                - (int) (fThumbOffsetX * fView.getScaleRatio());
        fThumbRect.y = fZone.y + (int) (fThumbOffsetY * fView.getScaleRatio());
    }

    public String getType () {
        return "slider";
    }

    public void paint (GraphicContext g) {
        if (fVisible) {
            // End-cap widths are taken unscaled; an absent cap counts as zero width, so the track
            // then reaches that edge of the zone.
            int rightWidth = (fRight != null) ? fRight.getWidth() : 0;
            int leftWidth = (fLeft != null) ? fLeft.getWidth() : 0;

            if (fLeft != null) {
                g.drawImage(fLeft, fZone.x, fZone.y, null);
            }

            if (fTrack != null) {
                g.drawTiledImage(fTrack, fZone.x + leftWidth, fZone.y, fZone.width - leftWidth - rightWidth,
                        (int) (fTrack.getHeight() * fView.getScaleRatio()));
            }

            if (fRight != null) {
                g.drawImage(fRight, fZone.x + fZone.width - rightWidth, fZone.y, null);
            }

            g.drawImage(fThumb, fThumbRect.x, fThumbRect.y, null);

            drawDebug(g);
        }
    }

    /**
     * Inside the zone, any point that is not on the thumb and not right of its right edge counts
     * as MINUS, including points above or below the thumb.
     */
    public int hit (Point p) {
        if (fZone.contains(p)) {
            if (fThumbRect.contains(p)) {
                return THUMB;
            } else if (p.getX() > fThumbRect.x + fThumbRect.width) {
                return PLUS;
            } else {
                return MINUS;
            }
        } 
        return NOTHING;
    }

    /**
     * Each press gets a new action, so the hit status and grab offset belong to that one gesture.
     */
    public boolean mousePressed (MouseEvent e) {
        return fView.registerMouseAction(new ThumbSlideAction(), e);
    }

    /**
     * This class manage the event chain when the user slide the thumb control
     * (store in a variable to remember hitStatus when moved is callbacked)
     */
    protected class ThumbSlideAction implements View.MouseAction {

        protected int fHitStatus;

        protected int fOffset;

        public boolean begin (MouseEvent e, Point p) {
            fHitStatus = hit(p);
            if (fHitStatus != NOTHING) {
                // Keeps the distance from the thumb's left edge to the press, so the thumb stays
                // under the same grab point while dragging.
                fOffset = (int) p.getX() - fThumbRect.x;
                return true;
            } else {
                return false;
            }
        }

        public boolean drag (MouseEvent e, Point first, Point old, Point cur) {
            if (fHitStatus == THUMB) {
                if (fZone.contains(cur)) {
                    // Inverts the mapping in computeThumbRect. Example: zone x 0, width 100, thumb
                    // width 20, range 0 to 10, grab offset 10, cursor x 50 gives (50 - 10) / 80 *
                    // 10 = 5.
                    fValue = fMin + ((float) (cur.getX() - fOffset - fZone.x + fThumbOffsetX) / 
                    		(float)(fZone.width - fThumbRect.width) * (fMax - fMin));
                } else if (cur.getX() > (fZone.x + fZone.width + fThumbOffsetX)) {                    
                    // Past the right edge plus the offset the value snaps to the maximum; a cursor
                    // between the zone edge and that limit leaves the value unchanged.
                    fValue = fMax;
                } else if (cur.getX() < (fZone.x)) {
                    fValue = fMin;
                }
                computeThumbRect();
                fView.actionPerformed(fOriginator, fAction, e);
                return true;
            } else {
                return (fHitStatus == NOTHING);
            }
        }

        public boolean end (MouseEvent e, Point p) {
            if (fHitStatus == PLUS) {
                // Steps by a tenth of the range, for example 10 for a range of 0 to 100;
                // computeThumbRect then clamps any overshoot.
                fValue += (fMax - fMin) / 10;
            }
            if (fHitStatus == MINUS) {
                fValue -= (fMax - fMin) / 10;
            }
            computeThumbRect();
            return true;
        }

        public void display (GraphicDevice g, MouseEvent e, Point first,
                Point old, Point cur, int display) {

        }

        public void done (MouseEvent e) {
            Log.logDebug("done: " + e);
            // Listeners get a final notification with a null event, unlike the per-drag calls that
            // pass the mouse event.
            fView.actionPerformed(fOriginator, fAction, null);
        }

    }

    public float getValue () {
        return fValue;
    }

    public float getMin () {
        return fMin;
    }

    public float getMax () {
        return fMax;
    }
    
    /**
     * The value is clamped by computeThumbRect, not here.
     */
    public void setValue(float val) {
    	fValue = val;
    	computeThumbRect();
    }
    
    public void setBounds (int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		computeThumbRect();
	}

}
