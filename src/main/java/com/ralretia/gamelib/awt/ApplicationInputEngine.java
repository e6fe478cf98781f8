/*
 * Input engine for an application frame that sends key and mouse input to the frame's current view
 * and forwards minimize toggling to the frame.
 */
package com.ralretia.gamelib.awt;

import com.ralretia.gamelib.AbstractGameFrame;
import com.ralretia.gamelib.event.KeyListener;
import com.ralretia.gamelib.event.MouseListener;
import com.ralretia.applet.View;

import java.awt.Component;

public class ApplicationInputEngine extends InputEngine
{
  
  private AbstractGameFrame fFrame;
  
  public ApplicationInputEngine( Component comp, AbstractGameFrame frame )
  {
    super( comp );
    fFrame = frame;
  }

  @Override
  public KeyListener getKeyListener()
  {
    // The view is fetched on each call rather than stored, so a view the frame switches to later
    // gets the input; the same View serves as key and mouse listener.
    View v = fFrame.getView();
    return v;
  }

  @Override
  public MouseListener getMouseListener()
  {
    View v = fFrame.getView();
    return v;
  }

  @Override
  public void toggleMinimize() 
  {
      fFrame.toggleMinimize();
  }

}
