package com.ralretia.applet;

import com.ralretia.util.Utilities;

/**
 * Change the scale of a sprite.
 */
public class ScaleCommand implements SpriteAnimation.Command
{
    private int fDuration;
    private float fFrom;
    private float fTo;

    public ScaleCommand(int duration, float from, float to)
    {
        fDuration = duration;
        fFrom = from;
        fTo = to;
    }

    public boolean execute(NewSprite sprite, SpriteAnimation animator)
    {
        int seq = sprite.getSequence();
        int frame = sprite.getFrame();
        // Each frame advances one step. Once the frame reaches fDuration, the sprite gets fTo, moves
        // to the next sequence and reports this command as finished.
        if (frame >= fDuration)
        {
            sprite.setScale(fTo);
            sprite.setSequence(seq + 1);
            sprite.setFrame(0);
            return true;
        }
        // The fraction runs from 0 up to (fDuration-1)/fDuration; fTo is set on the last step.
        float p = Utilities.interpolate(fFrom, fTo, (float)frame / fDuration);
        sprite.setScale(p);

        sprite.setFrame(frame + 1);

        return false;
    }

    public void prepare(BaseGame g, View v)
    {
    }

    public void release()
    {
    }

}
