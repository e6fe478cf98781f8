package com.ralretia.gamelib;

import com.ralretia.applet.View;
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
import java.util.ArrayList;

public class InputEngine implements KeyListener, MouseListener, MouseMotionListener, MouseWheelListener
{
    private static final boolean DEBUG = false;
    private final ArrayList<QueueEvent>  fQueue;
    private final Point fMouseLocation;
    private final Component fComponent;
    private final GameFrame fFrame;

    private static final int KEYPRESSED = 0;
    private static final int KEYRELEASED = 1;
    private static final int KEYTYPED = 2;
    private static final int MOUSEPRESSED = 3;
    private static final int MOUSERELEASED = 4;
    private static final int MOUSECLICKED = 5;
    private static final int MOUSEENTERED = 6;
    private static final int MOUSEEXITED = 7;
    private static final int MOUSEDRAGGED = 8;
    private static final int MOUSEWHEEL = 9;
    private static final int MOUSEMOVED = 10;

    /**
     * The component must already exist; all four listener kinds are attached to it here.
     */
    public InputEngine(Component comp, GameFrame frame)
    {
        fQueue = new ArrayList<QueueEvent>();
        fComponent = comp;
        fMouseLocation = new Point();
        comp.addKeyListener(this);
        comp.addMouseListener(this);
        comp.addMouseMotionListener(this);
        comp.addMouseWheelListener(this);
        // With focus traversal keys enabled, AWT would take Tab for focus changes and keyPressed
        // would never see it, so the Alt-Tab check below would never match.
        comp.setFocusTraversalKeysEnabled(false);
        fFrame = frame;
    }

    public void setCursor(Cursor cursor)
    {
        fComponent.setCursor(cursor);
    }

    public int getMouseX()
    {
        return fMouseLocation.x;
    }

    public int getMouseY()
    {
        return fMouseLocation.y;
    }

    public static int getMouseButtonCode(MouseEvent e)
    {
        switch (e.getButton()) {
        case MouseEvent.BUTTON1:

        }
        return -1;
    }

    // KeyListener
    public void keyPressed(KeyEvent e)
    {
        Log.logDebug("[[]]KeyPressed: " + e);
        // Alt pressed alone is dropped and never reaches the view.
        if (e.getKeyCode() == 18) {
            Log.logDebug("ALT - doing nothing");
        } else if (!Platform.isMacOSX() && e.getKeyCode()==9 && (e.getModifiersEx()&KeyEvent.ALT_DOWN_MASK)==KeyEvent.ALT_DOWN_MASK){
            Log.logDebug("Alt-TAB");
            e.consume();
            fFrame.toggleMinimize();
        } else if (e.getKeyCode()==84 && (e.getModifiersEx()&KeyEvent.CTRL_DOWN_MASK)==KeyEvent.CTRL_DOWN_MASK){
            Log.logDebug("CTRL-T");
            e.consume();
            ThreadDumper.dump();
        } else {
            fQueue.add(new QueueEvent(KEYPRESSED, e));
        }
    }

    public void keyReleased(KeyEvent e)
    {
        Log.logDebug("KeyReleased: " + e);

        fQueue.add(new QueueEvent(KEYRELEASED, e));
    }

    public void keyTyped(KeyEvent e)
    {
        Log.logDebug("keyTyped: " + e);

        fQueue.add(new QueueEvent(KEYTYPED, e));
    }

    // MouseListener
    public void mousePressed(MouseEvent e)
    {
        fQueue.add(new QueueEvent(MOUSEPRESSED, e));
    }

    public void mouseReleased(MouseEvent e)
    {
        fQueue.add(new QueueEvent(MOUSERELEASED, e));
    }

    public void mouseClicked(MouseEvent e)
    {
        fQueue.add(new QueueEvent(MOUSECLICKED, e));
    }

    /**
     * A MOUSEMOVED entry is queued just before the entered, exited or dragged entry, so views see
     * the position change first.
     */
    public void mouseEntered(MouseEvent e)
    {
        mouseMoved(e);
        fQueue.add(new QueueEvent(MOUSEENTERED, e));
    }

    public void mouseExited(MouseEvent e)
    {
        mouseMoved(e);
        fQueue.add(new QueueEvent(MOUSEEXITED, e));
    }

    // MouseMotionListener

    public void mouseDragged(MouseEvent e)
    {
        mouseMoved(e);
        fQueue.add(new QueueEvent(MOUSEDRAGGED, e));
    }

    public void mouseMoved(MouseEvent e)
    {
        fQueue.add(new QueueEvent(MOUSEMOVED, e));
    }

    public void mouseWheelMoved(MouseWheelEvent e)
    {
        fQueue.add(new QueueEvent(MOUSEWHEEL, e));
    }

    /**
     * The size is re-read on every pass, so events added during dispatch on this thread are also
     * handled before the clear. One failing event is logged and does not stop the rest.
     */
    public void drain(View view)
    {
        for (int i=0;i<fQueue.size();i++) {
            try {
                final QueueEvent q = (QueueEvent) fQueue.get(i);
                dispatch(view, q);
            } catch(Exception e) {
                Log.logDebug(e);
            }
        }
        fQueue.clear();
    }

    /**
     * With a null view the event is dropped, and drain still clears it. Unknown types are ignored.
     */
    public void dispatch(View v, QueueEvent q)
    {
        if (v != null) {
            switch(q.fType) {
            case KEYPRESSED:
                v.keyPressed((KeyEvent)q.fEvent);
                break;
            case KEYRELEASED:
                v.keyReleased((KeyEvent)q.fEvent);
                break;
            case KEYTYPED:
                v.keyTyped((KeyEvent)q.fEvent);
                break;
            case MOUSEPRESSED:
                v.mousePressed((MouseEvent)q.fEvent);
                break;
            case MOUSERELEASED:
                v.mouseReleased((MouseEvent)q.fEvent);
                break;
            case MOUSECLICKED:
                v.mouseClicked((MouseEvent)q.fEvent);
                break;
            case MOUSEENTERED:
                v.mouseEntered((MouseEvent)q.fEvent);
                break;
            case MOUSEEXITED:
                v.mouseExited((MouseEvent)q.fEvent);
                break;
            case MOUSEDRAGGED:
                v.mouseDragged((MouseEvent)q.fEvent);
                break;
            case MOUSEWHEEL:
                v.mouseWheelMoved((MouseWheelEvent)q.fEvent);
                break;
            case MOUSEMOVED:
                v.mouseMoved((MouseEvent)q.fEvent);
                break;
            }
        }
    }

    public class QueueEvent
    {
        public AWTEvent fEvent;
        public int fType;

        public QueueEvent(int t, AWTEvent e)
        {
            fEvent = e;
            fType = t;
        }
    }
}
