/*
 * Lays out a row of image buttons configured from UI properties and tracks which one is selected.
 * The constructor fills parallel per-element lists: on, off, rollover and disabled pixmaps, state,
 * label and zone, all indexed by element number. setBounds then rebuilds the zones from left to
 * right, and paint, hit-testing and rollover all read them. A press on an enabled, visible zone
 * registers a SelectionAction with the view. That action sets the selection, cancels it on a drag
 * off the first element and restores it on a drag back, and in one-shot mode fires the control's
 * action when the gesture is done.
 */
package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.util.Log;
import com.ralretia.util.UIProperties;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

public class RadioButtonGroupControl extends Control
{

    /**
     * Per-element states set through setStatus; paint reads all of them, and DISABLED or INVISIBLE
     * makes an element ignore presses.
     */
    public static enum State
    {
        NORMAL, PRESSED, DISABLED, INVISIBLE, ROLLOVER
    }
    /**
     * Pixel gap added after every element, both in the unscaled preferred width and, still
     * unscaled, between scaled zones in setBounds.
     */
    private static final int SEPARATOR = 3;
    /**
     * These per-element lists stay parallel: entry i of each belongs to element i, and the
     * constructor fills them all together.
     */
    protected List<Pixmap> fOn = new ArrayList<Pixmap>();
    protected List<Pixmap> fOff = new ArrayList<Pixmap>();
    protected List<Pixmap> fRoll = new ArrayList<Pixmap>();
    protected List<Pixmap> fDisabled = new ArrayList<Pixmap>();
    protected List<Rectangle> fZones = new ArrayList<Rectangle>();
    protected List<State> fStates = new ArrayList<State>();
    protected List<String> fText = new ArrayList<String>();
    /**
     * Index of the selected element, or -1 for none; paint shows the on image for it.
     */
    protected int fSelected = -1;
    /**
     * Set when the name.oneshot property exists, whatever its value; only then does a finished
     * press fire the control's action.
     */
    protected boolean fOneShot;
    /**
     * Index of the element under the pointer, -1 over disabled elements or after the pointer
     * leaves; paint uses it to choose the rollover image.
     */
    private int fRollOvered = -1;
    /**
     * Offset and size of each label box relative to its element's zone, in unscaled units; stays
     * empty unless name.text.r is set.
     */
    private Rectangle fTextOffset = new Rectangle();
    private TextStyle fTextStyle = new TextStyle(12, 0, 0);

    public RadioButtonGroupControl(View father, String name,
            UIProperties ui, UIProperties text)
    {
        super(father, name, ui, text);
        fOneShot =  ui.getProperty(name + ".oneshot") != null;
        if(ui.getProperty(name + ".text.r") != null)
        {
            fTextOffset = GraphicUtilities.getRectangle(ui.getProperty(name + ".text.r"));
        }
        fTextStyle.init(father, ui, name, "radio");

        // Without an elements property the count is 0 and the group has no elements.
        int elements = ui.getInt(name + ".elements", 0);
        for(int i=0; i<elements; i++)
        {
            // Example: for control 'mode', element 1 reads mode.subprefix.1.on, .off, .disabled,
            // .roll and .text.
            String subname = name + ".subprefix." + i;
            Pixmap on = father.loadImage(ui.getProperty(subname + ".on"));
            Pixmap off = father.loadImage(ui.getProperty(subname + ".off"));
            Pixmap disabled = father.loadImage(ui.getProperty(subname + ".disabled"));
            Pixmap roll = father.loadImage(ui.getProperty(subname + ".roll"));
            fOn.add(on);
            fOff.add(off);
            fRoll.add(roll);
            fDisabled.add(disabled);
            fStates.add(State.NORMAL);
            // The text property is a key into the string table, not the label itself; a missing
            // key stores null, and paint then draws no label for that element.
            fText.add(ui.getProperty(subname + ".text") == null ? null : fStrings.getString(ui.getProperty(subname + ".text")));
            // Placeholder zones are empty, so no point hits them until setBounds lays them out.
            fZones.add(new Rectangle());
        }
    }

    @Override
    public String getType()
    {
        return "RadioButtonGroupControl";
    }

    @Override
    public void paint(GraphicContext g)
    {
        if (fVisible)
        {
            for (int i = 0; i < fZones.size(); i++)
            {
                if(fStates.get(i) != State.INVISIBLE)
                {
                    Rectangle rect = fZones.get(i);
                    Pixmap img = null;
                    // Images are chosen by priority: pressed or selected uses on, then rollover
                    // state or pointer over it uses roll, then NORMAL uses off and DISABLED uses
                    // disabled; a selected disabled element still shows on.
                    if(fStates.get(i) == State.PRESSED || fSelected == i)
                    {
                        img = fOn.get(i);
                    }
                    else if(fStates.get(i) == State.ROLLOVER || fRollOvered == i)
                    {
                        img = fRoll.get(i);
                    }
                    else
                    {
                        if (fStates.get(i) == State.NORMAL)
                        {
                            img = fOff.get(i);
                        }
                        else if (fStates.get(i) == State.DISABLED)
                        {
                            img = fDisabled.get(i);
                        }
                    }

                    // A missing pixmap draws nothing for that element, but its label is still
                    // drawn.
                    if(img != null)
                    {
                        g.drawImage(img, rect.x, rect.y, null);
                    }
                    if(fText.get(i) != null)
                    {
                        Rectangle text = new Rectangle(rect);
                        // The label box is the zone shifted and resized by the scaled offset;
                        // example: offset (4,2,40,10) at ratio 1.5 moves it by (6,3) and sizes it
                        // 60 by 15.
                        text.translate((int)(fTextOffset.x * fView.getScaleRatio()), (int)(fTextOffset.y * fView.getScaleRatio()));
                        text.setSize((int)(fTextOffset.width * fView.getScaleRatio()), (int)(fTextOffset.height * fView.getScaleRatio()));
                        fTextStyle.preparePaint(g, text);

                        fTextStyle.paint(g, null, fText.get(i), text);

                        drawDebug(g, text, Color.GREEN);
                    }
                }
            }
            drawDebug(g);
        }
    }

    @Override
    public boolean mousePressed(MouseEvent e)
    {
        Point p = e.getPoint();
        for (int i = 0; i < fZones.size(); i++)
        {
            Rectangle rect = fZones.get(i);
            State state = fStates.get(i);
            // Only the first enabled, visible zone containing the point starts a gesture; the
            // view's result decides whether the press counts as handled.
            if (state != State.DISABLED && state != State.INVISIBLE && rect.contains(p))
            {
                return fView.registerMouseAction(new SelectionAction(), e);
            }
        }
        return false;
    }

    @Override
    public void mouseEnter(MouseEvent e)
    {
        int hooveredPart = getHooveredPart(e);
        setRollOvered(hooveredPart);
    }

    public int getHooveredPart(MouseEvent e)
    {
        int hit = hit(e.getPoint());
        // Disabled elements never count as hovered, so the pointer never gives them the rollover
        // image.
        int hooveredPart = (hit != -1 && fStates.get(hit) == State.DISABLED) ? -1 : hit;
        return hooveredPart;
    }
    

    @Override
    public void mouseExit(MouseEvent e)
    {
        fRollOvered = -1;
    }

    private void setRollOvered(int i)
    {
        fRollOvered = i;
    }

    @Override
    public void mouseMoved(MouseEvent e)
    {
        int hooveredPart = getHooveredPart(e);
        setRollOvered(hooveredPart);
    }

    public int getSelected()
    {
        return fSelected;
    }
    
    public void setSelected(int elem)
    {
        fSelected = elem;
    }
    
    public State getStatus(int part)
    {
        return fStates.get(part);
    }

    /**
     * Replaces the state of element part; an index outside the list throws
     * IndexOutOfBoundsException, as getStatus does.
     */
    public void setStatus(int part, State status)
    {
       fStates.set(part, status);
    }

    /**
     * Returns the first zone containing p, or -1; it ignores states, so disabled and invisible
     * elements also hit here.
     */
    private int hit(Point p)
    {
        for (int i = 0; i < fZones.size(); i++)
        {
            Rectangle rect = fZones.get(i);
            if (rect.contains(p))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Mouse gesture registered by mousePressed; it writes the outer fSelected directly, so the
     * selection shown changes while the pointer moves.
     */
    protected class SelectionAction implements View.MouseAction
    {
        private int fFirstSelected;

        public boolean begin(MouseEvent e, Point p)
        {
            // The selection is set at press time from the hit, possibly -1; begin returns false
            // when nothing was hit.
            int sub = fSelected = RadioButtonGroupControl.this.hit(p);
            fFirstSelected = sub;
            if (sub != -1)
            {
                return true;
            }
            return false;
        }

        public boolean drag(MouseEvent e, Point old, Point current, Point up)
        {
            // Hit-tests the fourth point argument.
            int sub = RadioButtonGroupControl.this.hit(up);

            Log.logDebug("SelectionAction: drag sub " + sub);
            // Leaving the selected element clears the selection and returning to the first pressed
            // element restores it, but entering another element never selects it; example: press
            // on 2, drag to 1 gives -1, drag back to 2 gives 2.
            if (fSelected != -1 && sub != fSelected)
            {
                fSelected = -1;
            }
            else if(fSelected == -1 && sub == fFirstSelected)
            {
                fSelected = fFirstSelected;
            }
            return true;
        }

        public boolean end(MouseEvent e, Point p)
        {
            return true;
        }

        public void done(MouseEvent e)
        {
            // Without one-shot the gesture only changes the selection; with it, fAction is sent
            // when set, otherwise the control's name.
            if (fOneShot)
            {
                if (fAction != null)
                {
                    fView.actionPerformed(fOriginator, fAction, e);
                }
                else
                {
                    fView.actionPerformed(fOriginator, fName, e);
                }
            }
        }

        public void display(GraphicDevice g, MouseEvent e, Point old, Point current, Point up, int display)
        {
        }
    }

    @Override
    public void setBounds(int x, int y, int w, int h)
    {
        super.setBounds(x, y, w, h);

        int separator = 0;
        Dimension d = getPreferredSize();
        // Width beyond the scaled preferred width is spread over the gaps between elements; with
        // one element or no spare width the gaps stay at SEPARATOR.
        if(w > d.getWidth() * fView.getScaleRatio() && fZones.size() > 1)
        {
            // Example: preferred width 100, ratio 1, w 130 and 4 elements give (130-100)/3 = 10
            // extra pixels per gap.
            separator = (int)(w - d.getWidth() * fView.getScaleRatio()) / (fZones.size() - 1); 
        }
        // Zones are rebuilt to fOff's size, replacing the constructor's placeholders and any
        // earlier layout.
        fZones.clear();
        int dx = 0;
        for (int i = 0; i < fOff.size(); i++)
        {
            // All zones share the top y and run left to right from x.
            Rectangle r = new Rectangle(x + dx, y, 0, 0);

            int width = maxWidth(fOn.get(i), fOff.get(i), fRoll.get(i), fDisabled.get(i));
            int height = maxHeight(fOn.get(i), fOff.get(i), fRoll.get(i), fDisabled.get(i));
            // Both the width and the height are scaled, and the spare-space split above uses the
            // scaled preferred width.
            width = (int)(width * fView.getScaleRatio());
            height = (int)(height * fView.getScaleRatio());
            r.setSize(width, height);
            fZones.add(r);
            dx += width + SEPARATOR + separator;
        }
    }

    /**
     * Largest width among the non-null pixmaps; if all are null the result stays
     * Integer.MIN_VALUE.
     */
    private int maxWidth(Pixmap... pixes)
    {
        int max = Integer.MIN_VALUE;
        for (Pixmap p : pixes)
        {
            if (p != null && p.getWidth() > max)
            {
                max = p.getWidth();
            }
        }
        return max;
    }

    private int maxHeight(Pixmap... pixes)
    {
        int max = Integer.MIN_VALUE;
        for (Pixmap p : pixes)
        {
            if (p != null && p.getHeight()> max)
            {
                max = p.getHeight();
            }
        }
        return max;
    }

    private int max(int... widths)
    {
        int max = Integer.MIN_VALUE;
        for (int w : widths)
        {
            if (w > max)
            {
                max = w;
            }
        }
        return max;
    }

    @Override
    public Dimension getPreferredSize()
    {
        int totalWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < fOff.size(); i++)
        {
            int width = maxWidth(fOn.get(i), fOff.get(i), fRoll.get(i), fDisabled.get(i));
            int height = maxHeight(fOn.get(i), fOff.get(i), fRoll.get(i), fDisabled.get(i));
            // Width sums each element's widest image plus SEPARATOR, trailing gap included, in
            // unscaled pixels; example: widths 20 and 30 give 56.
            totalWidth += (width + SEPARATOR);
            totalHeight = Math.max(totalHeight, height);
        }
        return new Dimension(totalWidth, totalHeight);
    }

    @Override
    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    }

}
