package com.ralretia.gamelib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Queues input events as they come (on the AWT thread) and dispatches them on the render thread,
 * once a frame, in drain().
 */
public abstract class InputEngine
{
    private static final Logger log = LoggerFactory.getLogger(InputEngine.class);

    /**
     * An event waiting in the queue; what it carries is up to the subclass.
     */
    public interface GenericEvent
    {
    }

    /**
     * Filled on the AWT thread and drained on the render thread, so every access locks it.
     */
    protected final List<GenericEvent> fQueue;

    protected InputEngine()
    {
        fQueue = Collections.synchronizedList(new ArrayList<GenericEvent>());
    }

    /**
     * Dispatches the events queued so far, in order. One failing event is logged and does not
     * stop the rest; events queued meanwhile wait for the next drain.
     */
    public void drain()
    {
        List<GenericEvent> events;
        synchronized (fQueue) {
            events = new ArrayList<GenericEvent>(fQueue);
            fQueue.clear();
        }
        for (GenericEvent e : events) {
            try {
                dispatch(e);
            } catch(Exception ex) {
                log.error("Input event failed", ex);
            }
        }
    }

    public abstract void dispatch(GenericEvent event);
}
