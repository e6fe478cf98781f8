/*
 * Tracks images being prepared for a component so threads can block until they finish. monitor
 * adds an image to the waiting set and starts preparation. ready and error take it out again, with
 * error also recording the failure, and both wake all waiters. The wait methods block on this
 * object until their images leave the waiting set or shutdown is called.
 */
package com.ralretia.applet;

import java.awt.Component;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Helper to load images.
 */
public class ResourceLoader
{
    /**
     * Interface used to allow the ResourceLoader to update progressively.
     */
    public static interface PrepareCallback
    {
        /**
         * Called by the ResourceLoader as images complete.
         * done is the number of images that are now completed.
         * total is the total number of images that are loading.
         */
        void prepared(int done, int total);
    }

    private Component fApplet;
    private Vector fImagesWaitingOn = new Vector();
    /**
     * Failed images; waitForImage removes an image from here when it reports that failure.
     */
    private Vector fErrorImages = new Vector();
    private boolean fIsShutdown;

    public ResourceLoader(Component applet)
    {
        fApplet = applet;
    }

    public synchronized void monitor(Image image)
    {
        fImagesWaitingOn.addElement(image);
        fApplet.prepareImage(image, fApplet);
    }
    
    public synchronized void shutdown()
    {
        fIsShutdown = true;
        notifyAll();
    }
    
    public synchronized void error(Image image)
    {
        // An error for an image no longer waiting, such as one already ready, is ignored.
        if(fImagesWaitingOn.contains(image))
        {
            fErrorImages.addElement(image);
            fImagesWaitingOn.removeElement(image);
            notifyAll();
        }
    }

    public synchronized boolean waitForImage(Image image)
    {
        // An image already fully prepared returns at once and leaves the waiting set.
        if (fApplet.prepareImage(image, fApplet))
        {
            ready(image);
            return true;
        }
        while (!fIsShutdown)
        {
            // Any image outside the waiting set counts as finished, so one never monitored returns
            // true here unless it is in the error set.
            if (!fImagesWaitingOn.contains(image))
            {
                if(fErrorImages.removeElement(image))
                {
                    return false;
                }
                return true;
            }
            // Exceptions from wait, including interruption, are ignored and the loop keeps
            // waiting.
            try
            {
                wait();
            }
            catch (Exception e)
            {
            }
        }
        // Shutdown wakes all waiters, which then return here.
        return false;
    }
    
    public synchronized boolean waitForAll()
    {
        while (!fIsShutdown &&  fImagesWaitingOn.size() > 0)
        {
            try
            {
                wait();
            }
            catch (Exception e)
            {
                // Interruption ends this wait early with false.
                return false;
            }
        }
        
        // After shutdown this reports only the failures recorded so far, even if images still
        // wait.
        return fErrorImages.size() == 0;
    }
    
    public synchronized boolean waitForAll(PrepareCallback call)
    {
        // Progress is measured against the count waiting at entry; example: 10 waiting with 3 left
        // reports prepared(7, 10).
        int max = fImagesWaitingOn.size();
        int last = max;
        if(call != null) call.prepared(0, max);
        while (!fIsShutdown && fImagesWaitingOn.size() > 0)
        {
            try
            {
                wait();
                if (fImagesWaitingOn.size() != last)
                {
                    // The callback runs on the waiting thread with this object's lock held, only
                    // when the waiting count changed since the last report.
                    if(call != null) call.prepared(max - fImagesWaitingOn.size(), max);
                    last = fImagesWaitingOn.size();
                }
            }
            catch (Exception e)
            {
                return false;
            }
        }

        return fErrorImages.size() == 0;
    }
    
    public synchronized void ready(Image image)
    {
        fImagesWaitingOn.removeElement(image);
        notifyAll();
    }

    public synchronized boolean isError(Image image)
    {
        return fErrorImages.contains(image);
    }
    
    public synchronized Image[] getErrors()
    {
        Image[] res = new Image[fErrorImages.size()];
        int i = 0;
        for(Enumeration e = fErrorImages.elements(); e.hasMoreElements(); )
        {
            res[i++] = (Image)e.nextElement();
        }
        
        return res;
    }

}
