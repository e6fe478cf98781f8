/*
 * Static text control that shows parsed HTML inside its zone, with a vertical scrollbar beside it.
 * setText parses the markup and marks the content as changed. The next paint then lays the text
 * out at the zone size, measures it and resets the scrollbar range. The scrollbar is created on
 * first use and writes its value into top. Painting and the mouse handlers use top to shift
 * drawing and event coordinates into content space.
 */
package com.ralretia.ui.controls;

import com.ralretia.applet.HTMLText;
import com.ralretia.applet.StaticTextControl;
import com.ralretia.applet.View;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.DOWList;
import com.ralretia.util.Log;
import com.ralretia.util.UIProperties;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.IOException;

public class ScrollableTextControl extends StaticTextControl {
    
    /**
     * Created lazily by getVerticalScrollbar. Everything else reaches it through that method.
     */
    private ScrollbarControl fVerticalScroll;

    private UIProperties fText;
    private UIProperties fUI;
    
    /**
     * Vertical scroll offset in pixels. Painting shifts the content up by this amount, and mouse
     * events are shifted down by it.
     */
    private int top;
    
    /**
     * fHTMLText holds the parsed markup. fPreparedHTMLText holds its laid-out form, which paint
     * builds and rebuilds whenever fContentChanged is set.
     */
    protected DOWList fHTMLText;
    protected DOWList fPreparedHTMLText;

    /**
     * The size used for layout and display. It tracks the zone size and is refreshed in setBounds.
     */
    protected Dimension fDim;

    private String fContent;

    /**
     * When set, the next paint lays the content out again and then clears the flag.
     */
    private boolean fContentChanged;

    /**
     * Bounds of the laid-out content. It starts empty, so the scrollbar range stays zero until the
     * first layout.
     */
    private Rectangle fContentRect = new Rectangle();
    
    public ScrollableTextControl(View father, String name, UIProperties ui, UIProperties text) {
        super(father,name,ui,text);
        fUI = ui;
        fText = text;
        try {
            if (fContent != null) fHTMLText = HTMLText.parse(fContent);
        } catch (IOException ioe) {
            Log.logDebug("Malformed HTML: " + ioe);
        }
        fPreparedHTMLText = null;
        // When the scrollbar moves, its value becomes the scroll offset that the next paint uses.
        getVerticalScrollbar().addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                setTop(getVerticalScrollbar().getValue());
            }            
        });
        getVerticalScrollbar().setValues(getTop(),fZone.height,0,getContentHeight());
        fDim = new Dimension(fZone.width,fZone.height);
    }
    
    private int getContentHeight() {
        return fContentRect.height;
    }

    private int getTop() {
        return top;
    }

    protected void setTop(int value) {
        top = value;
    }

    @Override
    public boolean mousePressed(MouseEvent e) {
        try {
            // Subtracting the zone origin and adding top turns the point into content coordinates.
            // For example, a click at y=120 in a zone at y=100 with top=50 becomes y=70.
            e.translatePoint(-fZone.x, -fZone.y + top);
            return HTMLText.mouseClicked(fPreparedHTMLText, e);
        } catch (Exception e2) {
            // Any exception from the HTML hit test counts as the press not being handled.
            return false;
        } finally {
            // The event is restored to its original coordinates, so later handlers see it
            // unchanged.
            e.translatePoint(fZone.x, fZone.y - top);
        }
    }

    @Override
    // We must override this to allow the parent to intercept moved events
    // that the HTML text does not handle
    public void mouseMoved(MouseEvent e) {
        e.translatePoint(-fZone.x, -fZone.y + top);
        boolean handled = false;
        try {
            handled = HTMLText.mouseMoved(fPreparedHTMLText, e, null);
        } catch (Exception e1) {
        } finally {
            e.translatePoint(fZone.x, fZone.y - top);
        }
        // Only moves that the HTML text did not handle go to the parent, and by then the event's
        // original coordinates have been restored.
        if (!handled) {
            super.mouseMoved(e);
        }
    }

    @Override
    public void mouseExit(MouseEvent e) {
        e.translatePoint(-fZone.x, -fZone.y + top);
        try {
            // The exit is first passed to the HTML move handler in content coordinates, then to
            // the parent in the original coordinates.
            HTMLText.mouseMoved(fPreparedHTMLText, e, null);
        } catch (Exception e1) {
        } finally {
            e.translatePoint(fZone.x, fZone.y - top);
        }
        super.mouseExit(e);
    }

    @Override
    public boolean mouseWheelMoved(MouseWheelEvent e) {
        // Wheel scrolling is handled by the scrollbar, which updates top through its adjustment
        // listener.
        return getVerticalScrollbar().mouseWheelMoved(e);
    }
   
    @Override
    public void paint(GraphicContext g) {
        if (fVisible) {
            // The child context starts at the zone origin, so paintComponent draws in local
            // coordinates. It is disposed even if painting throws.
            GraphicContext gg = g.create(fZone.x, fZone.y, fZone.width, fZone.height);
            try {
                paintComponent(gg);
            } finally {
                gg.dispose();
            }
        }
    }

    public void paintComponent(GraphicContext g) {
        if (fText != null) {
            // Shifting up by top scrolls the content. The shift is undone at the end of the
            // method.
            g.translate(0,-getTop());
            Color oldColor = g.getColor();
            if (fTextStyle.getColor() != null) g.setColor(fTextStyle.getColor());
            Font oldfont = g.getFont();
            // An explicit font wins. Otherwise the current font is derived with both style and
            // size, with only the size, or with only the style. A size of -1 and a style of 0 mean
            // the value is not set.
            if (fTextStyle.getFont() != null) g.setFont(fTextStyle.getFont());
            else if (fTextStyle.getStyle() !=0 && fTextStyle.getSize() !=-1) g.setFont(oldfont.deriveFont(fTextStyle.getStyle(),fTextStyle.getSize()));
            else if (fTextStyle.getSize() !=-1) g.setFont(oldfont.deriveFont((float)fTextStyle.getSize()));
            else if (fTextStyle.getStyle() !=0) g.setFont(oldfont.deriveFont(fTextStyle.getStyle()));
            // Layout runs with the text style's font and colour already applied to g, and only
            // when nothing has been prepared yet or the content has changed.
            if (fPreparedHTMLText == null || fContentChanged) {
                fPreparedHTMLText = HTMLText.prepare(fHTMLText,g,fDim);
                fContentRect = HTMLText.computeBounds(fPreparedHTMLText,g);
                // Resizes the scrollbar range to the newly measured content height.
                updateScroll();
                fContentChanged = false;
            }
            if (fPreparedHTMLText != null) HTMLText.display(fPreparedHTMLText,g,fDim);
            // Only the font and colour that were changed above are restored.
            if (fTextStyle.getFont() != null || fTextStyle.getStyle() !=0 || fTextStyle.getSize() !=-1) g.setFont(oldfont);
            if (fTextStyle.getColor() != null) g.setColor(oldColor);
            g.translate(0,getTop());
        }
    }
    
    private ScrollbarControl getVerticalScrollbar() {
        if (fVerticalScroll == null) {
            // Created once, with a zero range and a unit increment of 10 pixels, and added to the
            // same view and layer. The constraints tie its left, top and bottom edges to this
            // control's right, top and bottom edges.
            fVerticalScroll = new ScrollbarControl(fView, getName() + ".vertical.scroll", fUI, fText);
            fVerticalScroll.setMaximum(0);
            fVerticalScroll.setVisibleAmount(0);
            fVerticalScroll.setUnitIncrement(10);
            fVerticalScroll.setOrientation(0);
            fVerticalScroll.setLayer(fLayer);
            fView.addControl(fVerticalScroll);
            fView.addControlConstraint(fVerticalScroll,"left","right,0," + getName());
            fView.addControlConstraint(fVerticalScroll,"top","top,0," + getName());
            fView.addControlConstraint(fVerticalScroll,"bottom","bottom,0," + getName());
        }
        return fVerticalScroll;
    }

    public void contentChanged() {
        fContentChanged = true;
    }


    public void updateScroll() {
        // The range is the content height plus 10 pixels, with the zone height visible. For
        // example, 300 pixels of content in a 200-pixel zone gives a maximum of 310.
        getVerticalScrollbar().setValues(getTop(),fZone.height,0,fContentRect.height + 10);
    }
    
    
    public void setBounds(int x, int y, int w, int h) {
        // A new size changes the layout width, so the content is marked for a new layout and the
        // scroll range is updated.
        super.setBounds(x, y, w, h);
        fDim = new Dimension(fZone.width,fZone.height);
        contentChanged();
        updateScroll();
    }

    public void setText(String dyntext) {
        fContent = dyntext;
        try {
            // If parsing fails, the error is logged and the previously parsed text is kept, but
            // the content is still marked as changed.
            if (fContent != null) fHTMLText = HTMLText.parse(fContent);
        } catch (IOException ioe) {
            Log.logDebug("Malformed HTML: " + ioe);
        }
        contentChanged();
    }
    
    public void setVisible(boolean o) {
        super.setVisible(o);
        // The scrollbar is shown and hidden together with the control.
        getVerticalScrollbar().setVisible(o);
    }

    public void resetScrollbar() {
        // Zeroing the offset makes the next paint show the content from its top.
        setTop(0);
    }
    
    

}
