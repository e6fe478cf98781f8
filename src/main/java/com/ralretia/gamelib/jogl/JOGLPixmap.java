/*
 * Holds the GL-side state of one image: its texture id and target, its pixel size, the allocated
 * texture size, and tile size for sub-images. The size setters derive the coordinate extents that
 * drawing code reads through getGLWidth and getGLHeight. Pixel data and a destination format can
 * be parked in a buffer until realize uploads it with a GL context current, after which the
 * realized flag is set. The flag is guarded by the object's lock. flush drops the buffer and hands
 * release to the shared flusher.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;

import java.awt.Image;
import java.nio.ByteBuffer;

import javax.media.opengl.GL;

public abstract class JOGLPixmap implements Pixmap 
{
    protected int fTarget;
    protected int fTextureID;
    protected int fHeight, fWidth;
    protected int fTexWidth, fTexHeight;
    /**
     * Extents in texture-coordinate units, recomputed whenever an image size or texture size is
     * set.
     */
    protected float fWidthRatio, fHeightRatio;
    protected boolean fHasAlpha;
    /**
     * Read and written only through synchronized methods, so a loader thread and the render thread
     * see the same value.
     */
    protected boolean fRealized;

    protected JOGLAbstractPixmap.Flusher fFlusher;
    protected int fDstFormat;
    protected ByteBuffer fBuffer;
    
    private boolean fMipmap;
    private boolean fNonPOT;
    
    private int fTileWidth;
    private int fTileHeight;
    
    /**
     * Divides the texel size to give the logical size; for example, 200 texels at scale 2.0 report
     * a width of 100.
     */
    private double scale = 1.0;
        
    private String fName;
    
    JOGLPixmap(JOGLAbstractPixmap.Flusher flusher, int target, int textureID, boolean alpha, boolean rectangle)
    {
        super();
        fTarget = target;
        fTextureID = textureID;
        fHasAlpha = alpha;
        fFlusher = flusher;
        fNonPOT = rectangle;
    }

    JOGLPixmap(JOGLAbstractPixmap.Flusher flusher, int target, boolean alpha, boolean rectangle)
    {
        super();
        fHasAlpha = alpha;
        fFlusher = flusher;
        fTarget = target;
        fNonPOT = rectangle;
    }

    
    /**
     * Ratios are not recomputed here, so they keep reflecting the target that was in place when
     * the sizes were last set.
     */
    public void setTextureID(int tid, int target) {
        fTarget = target;
        fTextureID = tid;
    }

    public void setTile(int width, int height) {
        fTileWidth = width;
        fTileHeight = height;
    }
    
    void bind(GL gl) {
        gl.glBindTexture(fTarget, fTextureID);
    }
    
    public float getGLHeight() {
        return fHeightRatio;
    }
    
    public float getGLWidth() {
        return fWidthRatio;
    }

    public GraphicContext getGraphics() {
        return null;
    }

    public GraphicContext createGraphics() {
        return null;
    }

    public final int getWidth() {
        return (int)(fWidth / scale);
    }

    public final int getHeight() {
        return (int)(fHeight / scale);
    }

    public final int getTexelWidth() {
        return fWidth;
    }

    public final int getTexelHeight() {
        return fHeight;
    }

    public final int getTexWidth() {
        return fTexWidth;
    }

    public final int getTexHeight() {
        return fTexHeight;
    }

    public final void setHasAlpha(boolean b) {
        fHasAlpha = b;
    }

    public final boolean hasAlpha() {
        return fHasAlpha;
    }

    public int getTarget() {
        return fTarget;
    }
    
    public int getTextureID()
    {
        return fTextureID;
    }

    /**
     * Drops the CPU-side pixel buffer before letting the flusher release the rest.
     */
    public synchronized void flush()
    {
        if (fBuffer != null) {
            fBuffer=null;
        }
        fFlusher.flush(this);
    }

    public Image getInternalImage()
    {
        return null;
    }

    /**
     * Each of these four setters stores one size and then recomputes that axis's ratio, so they
     * may be called in any order and the ratio follows the latest pair.
     */
    void setTextureHeight(int texHeight)
    {
        fTexHeight = texHeight;
        setHeight();
    }
    void setTextureWidth(int texWidth)
    {
        fTexWidth = texWidth;
        setWidth();
    }
    void setHeight(int height) {
        fHeight = height;
        setHeight();
    }
    void setWidth(int width) {
        fWidth = width;
        setWidth();
    }

    public final int getWidth(Object o) {
        return getWidth();
    }

    public final int getHeight(Object o) {
        return getHeight();
    }
    
    /**
     * For a GL_TEXTURE_2D target with a known texture size, the ratio is normalized: 100 pixels in
     * a 128-texel texture gives 0.78125. Any other target, or a texture height of zero, keeps the
     * extent in pixels.
     */
    private void setHeight() {
        if (fTexHeight!=0 && fTarget==GL.GL_TEXTURE_2D)
            fHeightRatio=(float) fHeight/ (float)fTexHeight;
        else fHeightRatio=fHeight;
    }
    
    private void setWidth() {
        if (fTexWidth!=0 && fTarget==GL.GL_TEXTURE_2D)
            fWidthRatio=(float) fWidth / (float)fTexWidth;
        else
            fWidthRatio=fWidth;
    }
    
    public void setBuffer(ByteBuffer buf) {
        fBuffer = buf;
    }
    
    public ByteBuffer getBuffer() {
        return fBuffer;
    }
    
    public void setFormat(int buf) {
        this.fDstFormat = buf;
    }

    public int getFormat() {
        return this.fDstFormat;
    }

    public synchronized boolean isRealized() {
        return fRealized;
    }

    public synchronized void setRealized(boolean realized) {
        this.fRealized = realized;
    }
    
    /**
     * Reports the same flag as isRealized.
     */
    public synchronized boolean isReady() {
        return fRealized;
    }
    
    public boolean isMipmap() {
        return fMipmap;
    }
    
    public void setMipmap(boolean b) {
        fMipmap = b;         
    }

    /**
     * Returns the start of tile row suby in the same units as the ratios: row 3 of 32-pixel tiles
     * in a 256-texel texture is 96/256 = 0.375, otherwise 96.
     */
    public float getSubGLY(int suby) {
        if (fTexHeight!=0 && fTarget == GL.GL_TEXTURE_2D)
            return (float)(suby*fTileHeight)/(float)fTexHeight;
        else
            return suby*fTileHeight;
    }
    
    public float getSubGLX(int subx) {
        if (fTexWidth!=0 && fTarget == GL.GL_TEXTURE_2D)
            return (float)(subx*fTileWidth)/(float)fTexWidth;
        else
            return subx * fTileWidth;
    }

    public int getTileWidth() {
        return fTileWidth;
    }

    public void setTileWidth(int tileWidth) {
        fTileWidth = tileWidth;
    }

    public int getTileHeight() {
        return fTileHeight;
    }

    public void setTileHeight(int tileHeight) {
        fTileHeight = tileHeight;
    }

    public String getName() {
        return fName;
    }
    
    public void setName(String name){
        fName = name;
    }

    /**
     * Uploads the pixmap into its texture; runs on the render thread with the GL current.
     */
    abstract void realize(GL gl, JOGLTextureCapabilities caps);

    @Override
    public String toString() {
        return "Pixmap[" + fName + ",R:" + fRealized + "," + fWidth + "x" + fHeight + "]";
    }

	@Override
	public double getScale() {
		return scale;
	}

	void setScale(double scale) {
		this.scale = scale;
	}
}
