/*
 * Receives AWT key, mouse, motion and wheel callbacks for one component and does not act on them
 * at once: it wraps each event in a QueueEvent tagged with a type code and adds it to the
 * inherited fQueue. Later, dispatch takes one such entry, turns the raw AWT event into a library
 * event through the create methods, and routes it by type code to the key or mouse listener a
 * subclass supplies. A null listener drops the event. Alt-Tab (off macOS) and Ctrl-T are handled
 * immediately and never queued. The last pointer position is kept for polling through getMouseX
 * and getMouseY.
 */
package com.ralretia.gamelib.awt;

import com.ralretia.gamelib.Platform;
import com.ralretia.util.Log;
import com.ralretia.util.ThreadDumper;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * Handles mouse and keyboard listeners, putting all the events on an event
 * queue to be dispatched later.
 */
public abstract class InputEngine extends com.ralretia.gamelib.InputEngine
      implements KeyListener,
      MouseListener, MouseMotionListener,
      MouseWheelListener {

   /**
    * Last pointer position in component coordinates, written by mouseMoved and the handlers that
    * call it, and read by getMouseX and getMouseY in separate calls.
    */
   private final Point fMouseLocation;
   private final Component fComponent;

   /**
    * Type codes stored in QueueEvent.fType and passed to the AWT event wrappers; dispatch groups
    * them into key, mouse and wheel families, so each value must stay distinct.
    */
   public static final int KEYPRESSED = 0;
   public static final int KEYRELEASED = 1;
   public static final int KEYTYPED = 2;

   public static final int MOUSEPRESSED = 3;
   public static final int MOUSERELEASED = 4;
   public static final int MOUSECLICKED = 5;
   public static final int MOUSEENTERED = 6;
   public static final int MOUSEEXITED = 7;
   public static final int MOUSEDRAGGED = 8;
   public static final int MOUSEWHEEL = 9;
   public static final int MOUSEMOVED = 10;

   /**
    * Callers should specify the component that this InputEngine is tied to.
    * 
    * @param comp the component whose input events are listened to
    */
   public InputEngine(Component comp) {
      super();
      fComponent = comp;
      fMouseLocation = new Point();
      startListening();
      // With focus traversal keys disabled, TAB reaches keyPressed instead of being consumed for
      // focus movement, and the Alt-Tab check depends on that.
      comp.setFocusTraversalKeysEnabled(false);
   }

   /**
    * AWT keeps duplicate registrations, so calling this twice without stopListening in between
    * queues every event twice.
    */
   public void startListening() {
      fComponent.addKeyListener(this);

      fComponent.addMouseListener(this);
      fComponent.addMouseMotionListener(this);
      fComponent.addMouseWheelListener(this);

   }

   public void stopListening() {
      fComponent.removeKeyListener(this);

      fComponent.removeMouseListener(this);
      fComponent.removeMouseMotionListener(this);
      fComponent.removeMouseWheelListener(this);
   }

   public void setCursor(Cursor cursor) {
      fComponent.setCursor(cursor);
   }

   public int getMouseX() {
      return fMouseLocation.x;
   }

   public int getMouseY() {
      return fMouseLocation.y;
   }

   public static int getMouseButtonCode(MouseEvent e) {
      switch (e.getButton()) {
      default:
         return -1;
      }
   }

   /**
    * The first matching branch wins: a bare ALT press is only logged, Alt-Tab is consumed and
    * toggles minimize, Ctrl-T is consumed and dumps threads, and any other press is queued. The
    * chord tests mask only one modifier bit, so Ctrl+Shift+T also matches:
    * CTRL_DOWN_MASK|SHIFT_DOWN_MASK ANDed with CTRL_DOWN_MASK gives CTRL_DOWN_MASK.
    */
   public void keyPressed(KeyEvent e) {
      Log.logDebug("[[]]KeyPressed: " + e);

      // First, check if the key pressed was a modifier key, in which case
      // do nothing.
      if (e.getKeyCode() == KeyEvent.VK_ALT) {
         Log.logDebug("ALT - doing nothing");
      } else if (!Platform.isMacOSX() &&
            e.getKeyCode() == KeyEvent.VK_TAB
            && (e.getModifiersEx() & KeyEvent.ALT_DOWN_MASK) == KeyEvent.ALT_DOWN_MASK) {
         Log.logDebug("Alt-TAB");
         e.consume();
         toggleMinimize();
      } else if (e.getKeyCode() == KeyEvent.VK_T &&
            (e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) == KeyEvent.CTRL_DOWN_MASK) {
         Log.logDebug("CTRL-T");
         e.consume();
         ThreadDumper.dump();
      } else {
         fQueue.add(new QueueEvent(KEYPRESSED, e));
      }
   }

   public abstract void toggleMinimize();

   public void keyReleased(KeyEvent e) {
      Log.logDebug("KeyReleased: " + e);
      // Releases are queued even for keys whose press was handled above, such as ALT or the T of
      // Ctrl-T.
      fQueue.add(new QueueEvent(KEYRELEASED, e));
   }

   public void keyTyped(KeyEvent e) {
      Log.logDebug("keyTyped: " + e);
      fQueue.add(new QueueEvent(KEYTYPED, e));
   }

   public void mousePressed(MouseEvent e) {
      fQueue.add(new QueueEvent(MOUSEPRESSED, e));
   }

   public void mouseReleased(MouseEvent e) {
      fQueue.add(new QueueEvent(MOUSERELEASED, e));
   }

   public void mouseClicked(MouseEvent e) {
      fQueue.add(new QueueEvent(MOUSECLICKED, e));
   }

   public void mouseEntered(MouseEvent e) {
      // mouseMoved runs first, so the stored location is current and a MOUSEMOVED entry is queued
      // ahead of this one; listeners see a move before each enter, exit or drag.
      mouseMoved(e);
      fQueue.add(new QueueEvent(MOUSEENTERED, e));
   }

   public void mouseExited(MouseEvent e) {
      mouseMoved(e);
      fQueue.add(new QueueEvent(MOUSEEXITED, e));
   }

   public void mouseDragged(MouseEvent e) {
      mouseMoved(e);
      fQueue.add(new QueueEvent(MOUSEDRAGGED, e));
   }

   public void mouseMoved(MouseEvent e) {
      // The location is updated when the event arrives, not when it is dispatched, so getMouseX
      // can be ahead of queued events not yet delivered.
      fMouseLocation.setLocation(e.getX(), e.getY());
      fQueue.add(new QueueEvent(MOUSEMOVED, e));
   }

   public void mouseWheelMoved(MouseWheelEvent e) {
      fQueue.add(new QueueEvent(MOUSEWHEEL, e));
   }

   /**
    * Internal class which encapsulates an input event in the queue.
    */
   public class QueueEvent implements GenericEvent {
      /**
       * The raw AWT event; its class must match fType, because the create methods cast it: key
       * codes carry a KeyEvent, MOUSEWHEEL a MouseWheelEvent, the rest a MouseEvent.
       */
      public AWTEvent fEvent;

      public int fType;

      public QueueEvent(int t, AWTEvent e) {
         fEvent = e;
         fType = t;
      }
   }

   public void dispatch(GenericEvent g) {
      // The cast assumes g came from this engine's queue, and any other GenericEvent throws
      // ClassCastException; a type code outside 0 to 10 matches no case and is ignored.
      QueueEvent q = (QueueEvent) g;

      switch (q.fType) {
      case KEYPRESSED:
      case KEYRELEASED:
      case KEYTYPED:
         dispatchKeyEvent(createKeyEvent(q), q.fType);
         break;

      case MOUSEPRESSED:
      case MOUSERELEASED:
      case MOUSECLICKED:
      case MOUSEENTERED:
      case MOUSEEXITED:
      case MOUSEDRAGGED:
      case MOUSEMOVED:
         dispatchMouseEvent(createMouseEvent(q), q.fType);
         break;
      case MOUSEWHEEL:
         dispatchMouseWheelEvent(createMouseWheelEvent(q), q.fType);
         break;
      }
   }

   protected void dispatchKeyEvent(com.ralretia.gamelib.event.KeyEvent event, int type) {
      com.ralretia.gamelib.event.KeyListener listener = getKeyListener();
      if (listener != null) {
         switch (type) {
         case KEYPRESSED:
            listener.keyPressed(event);
            break;
         case KEYRELEASED:
            listener.keyReleased(event);
            break;
         case KEYTYPED:
            listener.keyTyped(event);
            break;
         }
      }
   }

   protected void dispatchMouseEvent(com.ralretia.gamelib.event.MouseEvent event, int type) {
      com.ralretia.gamelib.event.MouseListener listener = getMouseListener();
      if (listener != null) {
         switch (type) {
         case MOUSEPRESSED:
            listener.mousePressed(event);
            break;
         case MOUSERELEASED:
            listener.mouseReleased(event);
            break;
         case MOUSECLICKED:
            listener.mouseClicked(event);
            break;
         case MOUSEENTERED:
            listener.mouseEntered(event);
            break;
         case MOUSEEXITED:
            listener.mouseExited(event);
            break;
         case MOUSEDRAGGED:
            listener.mouseDragged(event);
            break;
         case MOUSEMOVED:
            listener.mouseMoved(event);
            break;
         }
      }
   }

   protected void dispatchMouseWheelEvent(com.ralretia.gamelib.event.MouseWheelEvent event, int type) {
      // Wheel events go to the mouse listener, since there is no separate wheel listener.
      com.ralretia.gamelib.event.MouseListener listener = getMouseListener();
      if (listener != null) {
         switch (type) {
         case MOUSEWHEEL:
            listener.mouseWheelMoved(event);
            break;
         }
      }
   }

   public abstract com.ralretia.gamelib.event.KeyListener getKeyListener();

   public abstract com.ralretia.gamelib.event.MouseListener getMouseListener();

   public com.ralretia.gamelib.event.KeyEvent createKeyEvent(QueueEvent q) {
      // Each create method casts the stored event to the AWT class its type family is queued with,
      // then wraps it together with the type code.
      KeyEvent keyEvent = (KeyEvent) q.fEvent;
      AWTKeyEvent event = new AWTKeyEvent(keyEvent, q.fType);
      return event;
   }

   protected com.ralretia.gamelib.event.MouseEvent createMouseEvent(QueueEvent q) {
      MouseEvent mouseEvent = (MouseEvent) q.fEvent;
      AWTMouseEvent event = new AWTMouseEvent(mouseEvent, q.fType);
      return event;
   }

   protected com.ralretia.gamelib.event.MouseWheelEvent createMouseWheelEvent(QueueEvent q) {
      MouseWheelEvent mouseEvent = (MouseWheelEvent) q.fEvent;
      AWTMouseWheelEvent event = new AWTMouseWheelEvent(mouseEvent, q.fType);
      return event;
   }

}
