/*
 * Collects pixmaps from any thread and uploads them later on the GL thread in limited batches. add
 * queues only JOGL pixmaps that are not yet realized, and it blocks while the queue is full. Each
 * realize call moves up to 15 queued pixmaps into a scratch list and hands each one to the
 * realizer. A GL failure is logged for that pixmap without stopping the batch. An optional
 * callback receives a running count against a caller-set maximum for progress display.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.Pixmap;
import com.ralretia.util.ProgressInputStream;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import javax.media.opengl.GL;
import javax.media.opengl.GLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Queues pixmaps and realizes them in batches
 */
public class JOGLPixmapRealizerQueue {
    private static final Logger log = LoggerFactory.getLogger(JOGLPixmapRealizerQueue.class);
    
    /**
     * Holds at most 50 pending pixmaps; put in add waits for space when the renderer falls behind.
     */
    private final ArrayBlockingQueue<Pixmap> queue = new ArrayBlockingQueue<Pixmap>(50);
    /**
     * Scratch list reused by every batch, so realize must only be called from one thread.
     */
    private final List<Pixmap> pmap = new ArrayList<Pixmap>(15);
    
    private ProgressInputStream.ProgressCallback callback;
    /**
     * Counts realized pixmaps across all batches and is never reset here, so setMax should reflect
     * the total expected.
     */
    private int current = 0;
    private int max = 0;
        
    private final JOGLRealizer realizer;

    public JOGLPixmapRealizerQueue(JOGLRealizer realizer) {
        this.realizer = realizer;
    }
        
    /**
     * add a pixmap to be realized
     * 
     * @param p
     * @throws IllegalArgumentException if the pixmap is not a JOGL pixmap
     */
    public void add(Pixmap p) {
        if (!(p instanceof JOGLPixmap)) {
            throw new IllegalArgumentException("Given pixmap is not from the JOGFL world");
        }
        JOGLPixmap pixmap = (JOGLPixmap)p;
        if (!pixmap.isRealized()) {
            try {
                log.debug("queueing {}", pixmap);
                queue.put(pixmap);
            } catch (InterruptedException e) {
            }
        }              
    }
    
    /**
     * call this to realize some textures
     * 
     * @param gl
     */
    public void realize(GL gl, JOGLTextureCapabilities caps) {
        // peek avoids clearing and draining when nothing is waiting, which is the common case per
        // frame.
        if (queue.peek() != null) {
            pmap.clear();
            queue.drainTo(pmap, 15); // no more than 15 at a time
            for (Pixmap pixmap : pmap) {
                log.debug("realizing {}", pixmap);
                try {
                    realizer.realize(gl, caps, (JOGLPixmap) pixmap);
                    if (callback != null) {
                        // The pre-increment value is reported, so the first pixmap sends 0 and the
                        // count only advances after a successful realize.
                        callback.update(current++, max);
                    }
                }
                catch (GLException gle) {
                    log.error("Ouch, realizing " + pixmap, gle);
                }
            }
        }        
    }

    public synchronized ProgressInputStream.ProgressCallback getCallback() {
        return callback;
    }

    public synchronized void setCallback(ProgressInputStream.ProgressCallback callback) {
        this.callback = callback;
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        this.max = max;
    }
    
}
