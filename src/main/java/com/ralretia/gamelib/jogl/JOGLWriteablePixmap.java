/*
 * A writable texture pixmap whose pixels are edited in a lazily made int array of texture width ×
 * height packed pixels, with rows getScanStride ints long; commit hands the array to the loader
 * for upload, and flush drops it.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.WriteablePixmap;
import com.ralretia.util.Log;

import java.nio.ByteBuffer;

public class JOGLWriteablePixmap extends JOGLBufferBasedPixmap implements WriteablePixmap {
    private ByteBuffer fBuffer;
    private JOGLPixmapLoader fPixmapLoader;   
    private int[] fArray;
    

    JOGLWriteablePixmap(Flusher flusher,JOGLPixmapLoader loader,int target, int textureID, boolean alpha,ByteBuffer buffer) {
        super(flusher,target, textureID, alpha,false);
        fPixmapLoader = loader;
        fBuffer = buffer;
    }

    public void commit() {
        if (fArray == null) {
            fArray = new int[getTexWidth()*getTexHeight()];
        }
        fPixmapLoader.commit(this);
    }

    public int[] getData() {
        if (fArray == null) {
            Log.logDebug("Allocating work buffer: " +getTexWidth()+"x"+getTexHeight());
            fArray = new int[getTexWidth()*getTexHeight()];
        }
        return fArray;
    }
    
    public int getScanStride() {
        return getTexWidth();
    }
    
    protected ByteBuffer getInternalBuffer() {
        return fBuffer;
    }

    @Override
    public void flush() {
        super.flush();
        Log.logDebug("UNAllocating work buffer");
        // A later getData or commit makes a new, zeroed array, so earlier pixel contents are lost.
        fArray = null;
    }
    
}
