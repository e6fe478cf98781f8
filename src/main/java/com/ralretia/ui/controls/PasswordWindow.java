/*
 * Background control that fades in a black overlay over its first 20 paints and then paints itself
 * on top of it. resetFrame starts the fade again.
 */
package com.ralretia.ui.controls;

import com.ralretia.applet.BackgroundControl;
import com.ralretia.applet.View;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.UIProperties;

import java.awt.AlphaComposite;
import java.awt.Color;

public class PasswordWindow extends BackgroundControl {
    private int fFrame = 0;

    public PasswordWindow(View father,String name,UIProperties ui, UIProperties text) {
        super(father,name,ui,text);
    }

    @Override
    public void paint(GraphicContext gc) {
        if (fVisible) {
            // The overlay's alpha rises linearly from 0 to 0.5 with the frame count. Frame 10
            // gives 0.25, and from frame 20 onward the clamp keeps it at 0.5.
            float alpha = interpolate(0.0f,0.5f,(float)fFrame/20f);
            gc.setAlphaComposite(AlphaComposite.SRC_OVER,alpha);
            Color old = gc.getColor();
            gc.setColor(Color.black);
            // The overlay covers a fixed 1024 by 768 area from the origin, whatever the control's
            // own zone is.
            gc.fillRect(0,0,1024,768);
            gc.setColor(old);
            gc.resetComposite();
            fFrame++;
            // The parent paints after the overlay, so the control's own background is drawn above
            // the dimming.
            super.paint(gc);
        }
    }
    
    public String getType() {
        return "PasswordWindow";
    }

    private final static float interpolate(float start, float end, float ratio) {
        // The ratio is clamped to the range 0 to 1, so the result always stays between start and
        // end.
        if (ratio < 0) ratio = 0.0f;
        else if (ratio > 1) ratio = 1.0f;
        return start + ratio * (end - start);
    }

    public void resetFrame() {
        fFrame = 0;
    }


}
