/*
 * Key event that reads its key code and character from a wrapped AWT KeyEvent and exposes that
 * event as the platform event.
 */
package com.ralretia.gamelib.awt;

import com.ralretia.gamelib.event.KeyEvent;

public class AWTKeyEvent extends AWTInputEvent implements KeyEvent
{
  
  int keyCode;
  char keyChar;
  int keyLocation;
  
  /**
   * Kept as the KeyEvent type because the inherited field is a private InputEvent, which has no
   * key accessors.
   */
  private java.awt.event.KeyEvent awt;

  public AWTKeyEvent(Object source, int id, String value) 
  {
    super( source, id, value );
  }
    
  public AWTKeyEvent( java.awt.event.KeyEvent awt, int id )
  {
    super( awt, id );
    this.awt = awt;
  }

  public char getKeyChar()
  {
    return awt.getKeyChar();
  }

  public int getKeyCode()
  {
    return awt.getKeyCode();
  }

  public Object getPlatformEvent()
  {
    return awt;
  }
}
