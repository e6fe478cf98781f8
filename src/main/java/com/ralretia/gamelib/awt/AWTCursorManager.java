package com.ralretia.gamelib.awt;

import com.ralretia.views.CursorManager;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.image.BufferedImage;

/**
 * Keeps track of the last visible cursor, so that show() can restore it after hide().
 */
public class AWTCursorManager implements CursorManager
{
  private Component component;
  private Cursor cursor;
  private Cursor invisibleCursor;
  
  public AWTCursorManager( Component container )
  {
    this.component = container;
    
    // A fully transparent 3x3 ARGB image, used as the cursor that makes the pointer disappear.
    invisibleCursor =
      component.getToolkit().createCustomCursor( new BufferedImage( 3, 3, BufferedImage.TYPE_INT_ARGB ), new Point( 0, 0 ), "null" );
  }
  
  public void set( int cursor )
  {
    component.setCursor( Cursor.getPredefinedCursor( cursor ) );
    this.cursor = component.getCursor();
  }

  public void hide()
  {
    // Save the current cursor first, because show() puts back whatever was saved here. The
    // invisible cursor is never saved, so calling hide() twice still lets show() restore the last visible one.
    Cursor current = component.getCursor();
    if ( current != invisibleCursor )
      cursor = current;
    component.setCursor( invisibleCursor );
  }
  
  public void show()
  {
    component.setCursor( cursor );
  }

}
