/*
 * Base for gamelib input events that wrap an AWT InputEvent; consumption, source component and
 * modifier keys are all read from or sent to the wrapped event.
 */
package com.ralretia.gamelib.awt;

import com.ralretia.gamelib.event.ActionEvent;

import java.awt.Component;
import java.awt.event.InputEvent;

public abstract class AWTInputEvent extends ActionEvent
{
  private InputEvent awt;

  public AWTInputEvent( Object source, int id, String type )
  {
    super( source, id, type );
  }

  public AWTInputEvent( InputEvent inputEvent, int id )
  {
    // The id argument is not used; the AWT event's own id is passed up, with a null type.
    super( inputEvent.getSource(), inputEvent.getID(), null );
    // Only this constructor stores the wrapped event that every method below delegates to.
    awt = inputEvent;
  }
  
  public void consume()
  {
    awt.consume();
  }
  
  public boolean isConsumed()
  {
    return awt.isConsumed();
  }
  
  public Component getComponent()
  {
    return awt.getComponent();
  }
  
  public int getModifiersEx()
  {
    return awt.getModifiersEx();
  }
  
  public boolean isShiftDown()
  {
    return awt.isShiftDown();
  }
  
  public boolean isControlDown()
  {
    return awt.isControlDown();
  }
  
  public boolean isMetaDown()
  {
    return awt.isMetaDown();
  }
  
  public int getModifiers()
  {
    return awt.getModifiers();
  }

  public boolean isAltDown()
  {
    return awt.isAltDown();
  }
}
