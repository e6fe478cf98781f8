/*
 * Mouse event over an AWT MouseEvent, with the event's position copied into a gamelib Point when
 * it is built.
 */
package com.ralretia.gamelib.awt;

import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.event.MouseEvent;

public class AWTMouseEvent extends AWTInputEvent implements MouseEvent
{
  private java.awt.event.MouseEvent awt;
  
  private Point point;
  
  public AWTMouseEvent( java.awt.event.MouseEvent mouseEvent, int id )
  {
    super( mouseEvent, id );
    awt = mouseEvent;
    // The point is taken once here, so a later translatePoint moves getX and getY but not the
    // Point returned by getPoint.
    point = new Point( awt.getPoint().x, awt.getPoint().y );
  }

  public Point getPoint()
  {
    return point;
  }

  public boolean isTouch()
  {
    return false;
  }
  
  public void translatePoint( int x, int y )
  {
    awt.translatePoint( x, y );
  }

  public int getClickCount()
  {
    return awt.getClickCount();
  }
  
  public void setClickCount(int clickCount) {
  }
  
  public int getX()
  {
    return awt.getX();
  }
  
  public int getY()
  {
    return awt.getY();
  }

}
