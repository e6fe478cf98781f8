/*
 * Moving image drawn on the view at a position offset by a hot spot. In a double-buffered view it
 * owns a sprite-sized buffer: getBackground copies the view's back buffer under the sprite into
 * it, and display mode 0 paints it back once the sprite has been drawn. Other modes draw the
 * image, translucently when alpha is not 1. Position changes through moveTo, or through a velocity
 * that translate sets and next applies.
 */
package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;

import java.awt.Rectangle;

/**
 * Representation of a moving Sprite on top of the View.
 */
public class Sprite
{
    private Pixmap fImage;
    private int fWidth;
    private int fHeight;
    private boolean fVisible = true;
    private int fHotX;
    private int fHotY;
    private float fX;
    private float fY;
    private float fDX;
    private float fDY;
    private float fOldX;
    private float fOldY;
    private Pixmap fBackBuffer;
    private GraphicContext fBackGraphics;
    private Rectangle fBounds;
    private View fView;
    private boolean fPaintedOnce;
    private float fAlpha = 1f;
    private int fCopyX;
    private int fCopyY;

    public Sprite(View view, Pixmap img, int hotx, int hoty)
    {
        fView = view;
        fImage = img;
        fWidth = img.getWidth(null);
        fHeight = img.getHeight(null);
        fHotX = hotx;
        fHotY = hoty;
        if (fView.isDoubleBuffer())
        {
            fBackBuffer = view.createImage(fWidth, fHeight);
            fBackGraphics = fBackBuffer.getGraphics();
        }
        fBounds = new Rectangle(0, 0, fWidth, fHeight);
    }

    public void release()
    {
        if (fBackGraphics != null)
        {
            // Only double-buffered views create the buffer, so release skips this otherwise.
            fBackGraphics.dispose();
            fBackBuffer.flush();
        }
        fBackBuffer = null;
        fBackGraphics = null;
    }

    public boolean isVisible()
    {
        return fVisible;
    }

    public void setVisible(boolean v)
    {
        fVisible = v;
    }

    public void display(GraphicDevice g, int display)
    {
        // Mode 0 restores the saved background once the sprite has been painted
        if (display == 0 && fPaintedOnce && fBackBuffer != null)
        {
            g.drawImage(fBackBuffer, (int) fX - fHotX, (int) fY - fHotY, null);
        }
        else
        {
            if (fAlpha != 1f)
            {
                g.drawTranslucent(fImage, (int) fX - fHotX, (int) fY - fHotY, fAlpha, null);
            }
            else
            {
                g.drawImage(fImage, (int) fX - fHotX, (int) fY - fHotY, null);
            }
            fPaintedOnce = true;
        }
    }

    public void getBackground(GraphicDevice g)
    {
        if (fView.isDoubleBuffer())
        {
            // Must run before display draws the image at the same position; otherwise mode 0 later
            // paints back the sprite instead of the background.
            fView.copyBackBuffer(fBackGraphics, (int) fX - fHotX, (int) fY - fHotY, fWidth, fHeight);
        }
    }

    public Rectangle getBounds()
    {
        // Returns the live rectangle, which moveTo and next keep updating.
        return fBounds;
    }

    public void moveTo(int x, int y)
    {
        fOldX = fX;
        fOldY = fY;
        fX = x;
        fY = y;
        // Example: hot spot (8,8) and moveTo(100,50) put the bounds at (92,42).
        fBounds.x = (int) fX - fHotX;
        fBounds.y = (int) fY - fHotY;
    }

    public void translate(float dx, float dy)
    {
        fDX = dx;
        fDY = dy;
    }

    public void next()
    {
        fOldX = fX;
        fOldY = fY;
        // Float positions accumulate fractional steps; with dx 0.5 the drawn x, truncated to int,
        // advances one pixel every two calls.
        fX += fDX;
        fY += fDY;
        fBounds.x = (int) fX - fHotX;
        fBounds.y = (int) fY - fHotY;
    }

    public void setAlpha(float a)
    {
        fAlpha = a;
    }
}
