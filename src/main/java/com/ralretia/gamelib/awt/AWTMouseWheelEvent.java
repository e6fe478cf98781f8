/*
 * Wheel event that adds the AWT wheel amounts to the mouse event it extends, reading them from the
 * same wrapped AWT event.
 */
package com.ralretia.gamelib.awt;

import com.ralretia.gamelib.event.MouseWheelEvent;

public class AWTMouseWheelEvent extends AWTMouseEvent
  implements MouseWheelEvent
{
  private java.awt.event.MouseWheelEvent awt;
  
  public AWTMouseWheelEvent( java.awt.event.MouseWheelEvent mouseEvent, int id )
  {
    super( mouseEvent, id );
    this.awt = mouseEvent;
  }

  public int getUnitsToScroll()
  {
    // AWT returns scroll amount times rotation, meant for unit scrolling: 3 lines per notch and a
    // rotation of -2 give -6.
    return awt.getUnitsToScroll();
  }

  public int getScrollType()
  {
    return awt.getScrollType();
  }

  public int getWheelRotation()
  {
    return awt.getWheelRotation();
  }

  @Override
  public boolean isTouch()
  {
    return false;
  }

}
