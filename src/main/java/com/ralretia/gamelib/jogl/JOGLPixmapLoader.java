/*
 * Turns images into OpenGL textures and manages the lifetime of the textures for the pixmaps it
 * makes. Images that are decoded, converted or given a drop shadow may first be rescaled. They
 * then go through convertImageData, which picks a GL pixel format and builds a byte buffer: either
 * a straight copy of the image raster, or a redraw into an RGBA or RGB byte image sized to the
 * get2Fold dimensions. The load and createDropShadow paths bind and upload at once on the GL given
 * to the constructor, while convert only prepares the buffer and queues the pixmap on the realizer
 * for a later upload. Writable pixmaps get a direct buffer that commit re-uploads, and textures
 * handed to flush are deleted in one batch by flushPixmaps.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.DropShadowBuilder;
import com.ralretia.gamelib.Platform;
import com.ralretia.ui.BufferedImageUtilities;
import com.ralretia.util.Log;

import java.awt.Graphics;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.media.opengl.GL;
import javax.media.opengl.GL2;

public class JOGLPixmapLoader implements JOGLAbstractPixmap.Flusher {
    private GL gl;
    /**
     * Pixmaps whose textures wait to be deleted; flush fills the list and flushPixmaps empties it,
     * and both are synchronized on this loader so the list is guarded across threads.
     */
    private ArrayList<JOGLPixmap> fToBeFlushed = new ArrayList<JOGLPixmap>();
    private final JOGLTextureCapabilities textureCaps;
    private final JOGLPixmapRealizerQueue textureRealizer;
    /**
     * Resize factor applied before conversion when scaleAtConvert is set; 1 leaves images at their
     * own size.
     */
    private double scale = 1;
    private boolean scaleAtConvert = true;
    private ColorModel glAlphaColorModel;
    private ColorModel glColorModel;

    public JOGLPixmapLoader(GL gl, JOGLTextureCapabilities caps, JOGLPixmapRealizerQueue realizer) {
        this.gl = gl;
        this.textureCaps = caps;
        this.textureRealizer = realizer;
        

        // Four 8-bit bands with alpha, premultiplied, in byte samples: each pixel is stored as
        // R,G,B,A bytes, the layout that GL_RGBA with GL_UNSIGNED_BYTE reads.
        glAlphaColorModel = new ComponentColorModel(
                ColorSpace.getInstance(ColorSpace.CS_sRGB),
                new int[]{8,8,8,8}, 
                true,
                true,
                Transparency.TRANSLUCENT,
                DataBuffer.TYPE_BYTE);

        // Three 8-bit colour bands and no alpha, giving R,G,B bytes per pixel to match GL_RGB
        // uploads.
        glColorModel = new ComponentColorModel(
                ColorSpace.getInstance(ColorSpace.CS_sRGB),
                new int[]{8,8,8,0},
                false,
                false,
                Transparency.OPAQUE,
                DataBuffer.TYPE_BYTE);
    }

    /**
     * Deletes every queued texture in one glDeleteTextures call and empties the queue, so it must
     * run where gl is current; with an empty queue no GL call is made.
     */
    protected synchronized void flushPixmaps(GL gl) {
        if (fToBeFlushed.size()>0) {
            int[] tex = new int[fToBeFlushed.size()];

            for (int i = 0; i < fToBeFlushed.size(); i++) {
                JOGLPixmap p = fToBeFlushed.get(i);
                tex[i] = p.getTextureID();
            }
            gl.glDeleteTextures(tex.length, tex, 0);
            fToBeFlushed.clear();
        }
    }

    /**
     * Only queues the pixmap; its texture stays alive until the next flushPixmaps, so this call
     * needs no current GL context.
     */
    public synchronized void flush(JOGLPixmap pix) {
        fToBeFlushed.add(pix);
    }

    /**
     * Closes the file stream itself, even when decoding or upload throws, and names the pixmap
     * after the file name without its path.
     */
    public JOGLPixmap load(File img) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(img));
        JOGLPixmap pixmap;
        try {
            pixmap = loadAndConvert(in, textureCaps.getTarget(),GL.GL_RGBA, GL.GL_LINEAR, GL.GL_LINEAR);
        } finally {
            in.close();
        }
        pixmap.setName(img.getName());
        return pixmap;
    }

    /**
     * The caller keeps ownership of the stream and must close it; the pixmap gets no name here.
     */
    public JOGLPixmap load(InputStream in) throws IOException {
        return loadAndConvert(in, textureCaps.getTarget(),GL.GL_RGBA, GL.GL_LINEAR, GL.GL_LINEAR);
    }

    public JOGLPixmap load(URL url) throws IOException {
        return loadAndConvert(url, textureCaps.getTarget(),GL.GL_RGBA, GL.GL_LINEAR, GL.GL_LINEAR);
    }

    /**
     * Decodes, optionally rescales and uploads at once, so it must run where gl is current. target
     * is only the preferred target and may be switched to GL_TEXTURE_2D below.
     */
    public JOGLPixmap loadAndConvert(InputStream in, int target, int dstPixelFormat, int minFilter, int magFilter) throws IOException {
        BufferedImage bufferedImage = loadImage(in);
        if (isScaleAtConvert() && (scale != 1)) {
            bufferedImage = BufferedImageUtilities.getScaledInstance(bufferedImage, 
                    scale, 
                    RenderingHints.VALUE_INTERPOLATION_BICUBIC, false);
        }

        int textureID = JOGLUtilities.createTextureID(gl);

        // Example: with a rectangle target, a 256×128 image passes isPowerOfTwo on both sides and
        // gets a plain 2D texture, while a 300×128 image keeps the given target.
        if (target != GL.GL_TEXTURE_2D) {
            if (isPowerOfTwo(bufferedImage.getWidth()) && isPowerOfTwo(bufferedImage.getHeight())) {
                target = GL.GL_TEXTURE_2D;
            }
        }

        JOGLBufferBasedPixmap texture = new JOGLBufferBasedPixmap(this, target, textureID, bufferedImage.getColorModel().hasAlpha(),textureCaps.isRectangle());
        texture.setScale(scale);
        // bind this texture
        gl.glBindTexture(target, textureID);
        texture.setWidth(bufferedImage.getWidth());
        texture.setHeight(bufferedImage.getHeight());

        // Also stores the texture size and the chosen GL format on the pixmap; glTexImage2D reads
        // that format, so this call must come before it.
        ByteBuffer textureBuffer =convertImageData(bufferedImage, texture);

        // Filters are set only when the target is still the capability target; a texture switched
        // to GL_TEXTURE_2D above keeps the GL default filters.
        if (target == textureCaps.getTarget()) {
            gl.glTexParameteri(target, GL.GL_TEXTURE_MIN_FILTER, minFilter);
            gl.glTexParameteri(target, GL.GL_TEXTURE_MAG_FILTER, magFilter);
        }

        // produce a texture from the byte buffer
        gl.glTexImage2D(target, 0, dstPixelFormat,get2Fold(bufferedImage.getWidth()), get2Fold(bufferedImage.getHeight()),0, texture.getFormat(), GL.GL_UNSIGNED_BYTE, textureBuffer);
        texture.setRealized(true);

        return texture;

    }

    /**
     * Works like the stream version, but the target is used as given with no switch to
     * GL_TEXTURE_2D, and it is enabled around the upload and disabled again before returning.
     */
    public JOGLPixmap loadAndConvert(URL url, int target, int dstPixelFormat, int minFilter, int magFilter) throws IOException {
        BufferedImage bufferedImage = loadImage(url);
        if (isScaleAtConvert() && (scale != 1)) {
            bufferedImage = BufferedImageUtilities.getScaledInstance(bufferedImage, 
                    scale, 
                    RenderingHints.VALUE_INTERPOLATION_BICUBIC, false);
        }

        int textureID = JOGLUtilities.createTextureID(gl);
        JOGLBufferBasedPixmap texture = new JOGLBufferBasedPixmap(this, target, textureID, bufferedImage.getColorModel().hasAlpha(),textureCaps.isRectangle());
        texture.setScale(scale);
        gl.glEnable(target);
        gl.glBindTexture(target, textureID);
        texture.setWidth(bufferedImage.getWidth());
        texture.setHeight(bufferedImage.getHeight());

        ByteBuffer textureBuffer = convertImageData(bufferedImage, texture);

        if (target == textureCaps.getTarget()) {
            gl.glTexParameteri(target, GL.GL_TEXTURE_MIN_FILTER, minFilter);
            gl.glTexParameteri(target, GL.GL_TEXTURE_MAG_FILTER, magFilter);
        }

        gl.glTexImage2D(target, 0, dstPixelFormat,
                get2Fold(bufferedImage.getWidth()),
                get2Fold(bufferedImage.getHeight()),
                0, texture.getFormat(),
                GL.GL_UNSIGNED_BYTE, textureBuffer);
        texture.setRealized(true);

        gl.glDisable(target);
        return texture;

    }

    public JOGLPixmap convert(BufferedImage bufferedImage)  {
        return convert(bufferedImage, "unknown");
    }

    public JOGLPixmap convert(BufferedImage bufferedImage, String name)  {
        return convert(bufferedImage, false,name);
    }

    public JOGLPixmap convert(BufferedImage bufferedImage, boolean mipmap)  {
        return convert(bufferedImage, mipmap,"unknown");
    }

    
    public JOGLPixmap convert(BufferedImage img, boolean mipmap,String name)  {
        return convert(name,img, textureCaps.getTarget(),GL.GL_RGBA, GL.GL_LINEAR, GL.GL_LINEAR,mipmap);
    }
    
    /**
     * Makes no GL calls itself: the pixel buffer is built on the CPU and the pixmap is created
     * without a texture ID, then placed on the realizer queue for its upload.
     */
    public JOGLPixmap convert(String name,BufferedImage bufferedImage, int target, int dstPixelFormat, int minFilter, int magFilter,boolean mipmap) {
        if (isScaleAtConvert() && (scale != 1)) {
            bufferedImage = BufferedImageUtilities.getScaledInstance(bufferedImage, 
                    scale, 
                    RenderingHints.VALUE_INTERPOLATION_BICUBIC, false);
        }

        JOGLBufferBasedPixmap texture = new JOGLBufferBasedPixmap(this, target, bufferedImage.getColorModel().hasAlpha(),false);
        texture.setScale(scale);
        texture.setMipmap(false);
        texture.setName(name);
        texture.setWidth(bufferedImage.getWidth());
        texture.setHeight(bufferedImage.getHeight());

        texture.setBuffer(convertImageData(bufferedImage, texture));

        textureRealizer.add(texture);

        return texture;

    }

    /**
     * Hands the upload to the pixmap with this loader's gl and capabilities; call it where gl is
     * current.
     */
    public void realize(JOGLPixmap texture)  {
        texture.realize(gl, textureCaps);
    }

    /**
     * Texture side length for an image side, as JOGLUtilities computes it for the current
     * capabilities; buffers and uploads here use it rather than the raw image size.
     */
    private int get2Fold(int fold) {
        return JOGLUtilities.get2Fold(fold, textureCaps);
    }

    /**
     * Chooses the GL pixel format and builds the upload buffer. Without rectangle support every
     * image is redrawn by convertOtherFormat. With it, types GL can read as they are get their
     * raster copied, and the rest are redrawn. The result is rewound to position 0.
     */
    @SuppressWarnings("fallthrough")
    private ByteBuffer convertImageData(
            BufferedImage bufferedImage,
            JOGLBufferBasedPixmap texture) {
        ByteBuffer imageBuffer = null;

        int texWidth = get2Fold(bufferedImage.getWidth());
        int texHeight = get2Fold(bufferedImage.getHeight());

        texture.setTextureHeight(texHeight);
        texture.setTextureWidth(texWidth);

        if (textureCaps.isRectangle()) {
            // BufferedImage type constants run from 0 (TYPE_CUSTOM) to 7 (TYPE_4BYTE_ABGR_PRE), so
            // images with alpha such as TYPE_INT_ARGB (2) or TYPE_4BYTE_ABGR (6) get their samples
            // premultiplied in place, which changes the passed image itself.
            if (bufferedImage.getType()<BufferedImage.TYPE_4BYTE_ABGR_PRE && bufferedImage.getColorModel().hasAlpha()) {
                bufferedImage.coerceData(true);
            } 

            // look for compatible formats

            boolean otherFormat = false;
            int dstFormat = 0;
            // otherFormat marks images whose raster cannot be handed to GL as it stands and must
            // be redrawn.
            switch (bufferedImage.getType()) {
            case BufferedImage.TYPE_CUSTOM:
                dstFormat = bufferedImage.getColorModel().hasAlpha() ? GL.GL_RGBA : GL.GL_RGB;
                // Only byte samples are copied as they are; 16-bit ones are redrawn.
                otherFormat = !(bufferedImage.getRaster().getDataBuffer() instanceof DataBufferByte);
                break;

            // The copy switch below has no TYPE_INT_RGB entry, so this type reaches
            // convertOtherFormat through its default and is redrawn as RGB bytes.
            case BufferedImage.TYPE_INT_RGB:
                dstFormat = GL.GL_RGB;
                break;

            // Int pixels copied as bytes come in native byte order (B,G,R,A on little-endian), which
            // no byte format here reads right: they are redrawn into RGBA or RGB bytes.
            case BufferedImage.TYPE_INT_ARGB:
                dstFormat = GL.GL_RGBA;
                otherFormat = true;
                break;

            case BufferedImage.TYPE_INT_ARGB_PRE:
                dstFormat = GL.GL_RGBA;
                otherFormat = true;
                break;

            case BufferedImage.TYPE_INT_BGR:
                dstFormat = GL2.GL_BGR;
                otherFormat = true;
                break;

            // These rasters already hold B,G,R bytes per pixel, which GL_BGR reads directly.
            case BufferedImage.TYPE_3BYTE_BGR:
                dstFormat = GL2.GL_BGR;
                break;

            // These rasters hold A,B,G,R bytes per pixel; GL reads them raw only with the ABGR
            // extension, and otherwise they are redrawn.
            case BufferedImage.TYPE_4BYTE_ABGR:
                if(textureCaps.canSupportABGR()) {
                    dstFormat = GL2.GL_ABGR_EXT;
                } else {
                    dstFormat = bufferedImage.getColorModel().hasAlpha() ? GL.GL_RGBA : GL.GL_RGB;
                    otherFormat = true;
                }
                break;

            case BufferedImage.TYPE_4BYTE_ABGR_PRE:
                if(textureCaps.canSupportABGR()) {
                    dstFormat = GL2.GL_ABGR_EXT;
                } else {
                    dstFormat = bufferedImage.getColorModel().hasAlpha() ? GL.GL_RGBA : GL.GL_RGB;
                    otherFormat = true;
                }

                break;

            // One gray byte per pixel, read as luminance.
            case BufferedImage.TYPE_BYTE_GRAY:
                dstFormat = GL.GL_LUMINANCE;
                break;

            // Covers indexed, binary, 16-bit gray and packed-short RGB types, which are all
            // redrawn.
            default:
                otherFormat = true;
                Log.logDebug("Unsupported image type "
                        + bufferedImage.getType());
            }
            // Can be replaced: for redrawn images convertOtherFormat sets GL_RGBA or GL_RGB
            // itself, so the 0 left by the default case never reaches an upload.
            texture.setFormat(dstFormat);

            imageBuffer = null;

            if (!otherFormat) {
                switch (bufferedImage.getType()) {
                case BufferedImage.TYPE_CUSTOM:
                case BufferedImage.TYPE_3BYTE_BGR:
                case BufferedImage.TYPE_4BYTE_ABGR:
                case BufferedImage.TYPE_4BYTE_ABGR_PRE: 
                    // Copies the raster's whole byte bank as it stands, e.g. 15000 bytes for a
                    // tightly packed 100×50 TYPE_3BYTE_BGR image; rows are not padded to the
                    // texture width.
                    byte[] data = ((DataBufferByte) bufferedImage.getRaster().getDataBuffer()).getData();
                    imageBuffer = ByteBuffer.allocate(data.length);
                    imageBuffer.order(ByteOrder.nativeOrder());

                    imageBuffer.put(data, 0, data.length);
                    break;
                case BufferedImage.TYPE_INT_ARGB:
                case BufferedImage.TYPE_INT_ARGB_PRE:
                case BufferedImage.TYPE_INT_BGR:
                    int[] iData = ((DataBufferInt) bufferedImage.getRaster().getDataBuffer()).getData();
                    imageBuffer = ByteBuffer.allocate(iData.length*4);
                    imageBuffer.order(ByteOrder.nativeOrder());

                    imageBuffer.asIntBuffer().put(iData, 0, iData.length);
                    break;
                case BufferedImage.TYPE_BYTE_GRAY:
                    byte[] grayData = ((DataBufferByte) bufferedImage.getRaster().getDataBuffer()).getData();
                    imageBuffer = ByteBuffer.allocate(grayData.length);
                    imageBuffer.order(ByteOrder.nativeOrder());
                    imageBuffer.put(grayData, 0, grayData.length);
                    break;
                default:
                    imageBuffer = convertOtherFormat(bufferedImage, texture);
                    break;
                }
            } else {
                imageBuffer = convertOtherFormat(bufferedImage, texture);
            }
        } else {
            imageBuffer = convertOtherFormat(bufferedImage, texture);
        }
        // The puts above leave the position at the end; rewinding lets the upload read from the
        // first byte.
        imageBuffer.rewind();
        return imageBuffer;
    }

    /**
     * Redraws the image into a new byte raster of the pixmap's texture size, with 4 bands when
     * there is alpha and 3 without, and returns its bytes in a direct buffer. It reads the texture
     * size set by convertImageData, so it must run after that is stored. The image is drawn at the
     * origin, so any area past its width or height keeps the raster's initial zero bytes, which is
     * transparent black for RGBA.
     */
    private ByteBuffer convertOtherFormat(BufferedImage bufferedImage, JOGLPixmap texture) {

        ByteBuffer imageBuffer = null;
        WritableRaster raster;
        int texWidth = texture.getTexWidth();
        int texHeight = texture.getTexHeight();

        // create an alpha picture

        BufferedImage texImage;
        if (bufferedImage.getColorModel().hasAlpha()) {
            texture.setFormat(GL.GL_RGBA);
            // Example: a 128×64 texture gives 128×64×4 = 32768 bytes, in rows of 512 bytes in
            // R,G,B,A order.
            raster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE,texWidth, texHeight, 4, null);
            texImage = new BufferedImage(glAlphaColorModel,
                    raster,
                    true,
                    new Hashtable());
            texImage.coerceData(true);
        } else {
            texture.setFormat(GL.GL_RGB);
            raster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE,texWidth, texHeight, 3, null);
            texImage = new BufferedImage(glColorModel,
                    raster,
                    false,
                    new Hashtable());
        }

        Graphics g = texImage.getGraphics();

        // Java2D converts the source layout into the target model while drawing; this is what
        // turns BGR, int or indexed pixels into plain RGB or RGBA bytes.
        g.drawImage(bufferedImage, 0, 0, null);
        g.dispose();

        // build a byte buffer from the temporary image
        // that be used by OpenGL to produce a texture.

        if (bufferedImage.getColorModel().hasAlpha()) {
           texImage.coerceData(true);
        }

        byte[] data = ((DataBufferByte) texImage.getRaster()
                .getDataBuffer()).getData();

        imageBuffer = ByteBuffer.allocateDirect(data.length);
        imageBuffer.order(ByteOrder.nativeOrder());
        imageBuffer.put(data, 0, data.length);
        texImage.flush();
        return imageBuffer;
    }

    private BufferedImage loadImage(InputStream in) throws IOException {
        BufferedImage bufferedImage = ImageIO.read(in);
        return bufferedImage;
    }

    private BufferedImage loadImage(URL url) throws IOException {
        BufferedImage bufferedImage = ImageIO.read(url);
        return bufferedImage;
    }

    /**
     * Uploads the writable pixmap's int work array into its texture; it must run where gl is
     * current. Each int is a packed ARGB pixel with alpha in the top byte, and GL_BGRA with
     * GL_UNSIGNED_INT_8_8_8_8_REV reads it as one 32-bit value, so the channel order is the same
     * on either byte order.
     */
    void commit(JOGLWriteablePixmap pix) {
        gl.glBindTexture(pix.getTarget(), pix.getTextureID());
        if (pix.getTarget()==textureCaps.getTarget()) {
            gl.glTexParameteri(textureCaps.getTarget(), GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
            gl.glTexParameteri(textureCaps.getTarget(), GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
        }
        int w = pix.getWidth();
        int h = pix.getHeight();
        int texWidth = pix.getTexWidth();
        int texHeight = pix.getTexHeight();
        ByteBuffer buf = pix.getInternalBuffer();
        // clear resets position and limit so the int view starts at byte 0 and spans the whole
        // buffer. Its capacity of texWidth×texHeight×4 bytes fits exactly the texWidth×texHeight
        // ints of getData.
        buf.clear();
        IntBuffer intbuf = buf.asIntBuffer();
        intbuf.put(pix.getData(), 0, pix.getData().length);
        intbuf.rewind();
        
        // On macOS with rectangle textures, Apple client storage lets GL use the application's
        // buffer in place rather than copying it; here that buffer is the direct buffer the pixmap
        // holds in a field.
        if (Platform.isMacOSX() && textureCaps.isRectangle()) {
            gl.glTexParameteri(pix.getTarget(),GL.GL_TEXTURE_MIN_FILTER,GL.GL_NEAREST);
            gl.glTexParameteri(pix.getTarget(),GL.GL_TEXTURE_MAG_FILTER,GL.GL_NEAREST);
            gl.glTexParameteri(pix.getTarget(),GL.GL_TEXTURE_WRAP_S,GL.GL_CLAMP_TO_EDGE);
            gl.glTexParameteri(pix.getTarget(),GL.GL_TEXTURE_WRAP_T,GL.GL_CLAMP_TO_EDGE);
            gl.glTexParameteri(pix.getTarget(), GL2.GL_TEXTURE_STORAGE_HINT_APPLE, GL2.GL_STORAGE_SHARED_APPLE);
            gl.glPixelStorei(GL2.GL_UNPACK_CLIENT_STORAGE_APPLE, 1);
        }
 
        // Rows of the work array are texWidth ints long, but only the w×h corner is sent, so the
        // row length lets GL skip the unused tail of each row; e.g. w 100 in a 128-wide array
        // skips 28 ints per row.
        gl.glPixelStorei(GL2.GL_UNPACK_ROW_LENGTH,texWidth);
        gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT,4);
        gl.glTexSubImage2D(pix.getTarget(),0, 0, 0, w, h, GL.GL_BGRA,GL2.GL_UNSIGNED_INT_8_8_8_8_REV,  intbuf);
        // Resets the unpack state to tight rows and byte alignment so later uploads on this
        // context are not read with this stride.
        gl.glPixelStorei(GL2.GL_UNPACK_ROW_LENGTH,0);
        gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT,1);
        if (Platform.isMacOSX() && textureCaps.isRectangle()) {
            gl.glPixelStorei(GL2.GL_UNPACK_CLIENT_STORAGE_APPLE, 0);
        }
    }

    /**
     * Allocates texture storage at the get2Fold size with a matching direct buffer of
     * texWidth×texHeight×4 bytes (e.g. 128×64 gives 32768). It uploads that zero-filled buffer
     * once so the texture exists before any commit, and commit later fills only the w×h corner.
     * alpha is passed to the pixmap, but the storage is always RGBA.
     */
    public JOGLWriteablePixmap createPixmap(int w, int h, boolean alpha) {
        int texWidth = get2Fold(w);
        int texHeight = get2Fold(h);
        
        ByteBuffer imgBuffer = ByteBuffer.allocateDirect(texWidth*texHeight*4);
        imgBuffer.order(ByteOrder.nativeOrder());
        int target = textureCaps.getTarget();
        int textureID = JOGLUtilities.createTextureID(gl);
        JOGLWriteablePixmap texture = new JOGLWriteablePixmap(JOGLPixmapLoader.this,JOGLPixmapLoader.this, target,textureID,alpha,imgBuffer);
        
        texture.setWidth(w);
        texture.setHeight(h);
        texture.setTextureHeight(texHeight);
        texture.setTextureWidth(texWidth);
        gl.glBindTexture(target, textureID);
        if (Platform.isMacOSX() && textureCaps.isRectangle()) {
            gl.glTexParameteri(target,GL.GL_TEXTURE_MIN_FILTER,GL.GL_NEAREST);
            gl.glTexParameteri(target,GL.GL_TEXTURE_MAG_FILTER,GL.GL_NEAREST);
            gl.glTexParameteri(target,GL.GL_TEXTURE_WRAP_S,GL.GL_CLAMP_TO_EDGE);
            gl.glTexParameteri(target,GL.GL_TEXTURE_WRAP_T,GL.GL_CLAMP_TO_EDGE);
            gl.glTexParameteri(target, GL2.GL_TEXTURE_STORAGE_HINT_APPLE, GL2.GL_STORAGE_SHARED_APPLE);
            gl.glPixelStorei(GL2.GL_UNPACK_CLIENT_STORAGE_APPLE, 1);
        }
        // These LINEAR filters replace the NEAREST ones set in the macOS branch above.
        gl.glTexParameteri(target, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
        gl.glTexParameteri(target, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
        gl.glTexImage2D(target, 0, GL.GL_RGBA,texWidth,texHeight, 0,GL.GL_BGRA, GL2.GL_UNSIGNED_INT_8_8_8_8_REV, imgBuffer);
        if (Platform.isMacOSX() && textureCaps.isRectangle()) {
            gl.glPixelStorei(GL2.GL_UNPACK_CLIENT_STORAGE_APPLE, 0);
        }
        return texture;
    }
    
    /**
     * Builds the shadow image with DropShadowBuilder and uploads it at once like
     * loadAndConvert(InputStream), with no rescaling, alpha always assumed and linear filters; it
     * must run where gl is current.
     */
    public JOGLPixmap createDropShadow(BufferedImage img, int shadowSize,float shadowAlpha) {
        DropShadowBuilder builder = new DropShadowBuilder();
        BufferedImage bufferedImage = builder.build(img, shadowSize, shadowAlpha);
        
        int target = textureCaps.getTarget();

        int textureID = JOGLUtilities.createTextureID(gl);

        if (target != GL.GL_TEXTURE_2D) {
            if (isPowerOfTwo(bufferedImage.getWidth()) && isPowerOfTwo(bufferedImage.getHeight())) {
                target = GL.GL_TEXTURE_2D;
            }
        }

        JOGLBufferBasedPixmap texture = new JOGLBufferBasedPixmap(this, target, textureID, true,textureCaps.isRectangle());
        // bind this texture
        gl.glBindTexture(target, textureID);
        texture.setWidth(bufferedImage.getWidth());
        texture.setHeight(bufferedImage.getHeight());

        ByteBuffer textureBuffer =convertImageData(bufferedImage, texture);

        if (target == textureCaps.getTarget()) {
            gl.glTexParameteri(target, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
            gl.glTexParameteri(target, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
        }

        // produce a texture from the byte buffer
        gl.glTexImage2D(target, 0, GL.GL_RGBA,get2Fold(bufferedImage.getWidth()), get2Fold(bufferedImage.getHeight()),0, texture.getFormat(), GL.GL_UNSIGNED_BYTE, textureBuffer);
        texture.setRealized(true);

        return texture;
        
    }
    
    /**
     * Also true for 0, since 0 & -1 is 0; for 96, 96 & 95 = 64, so it is false.
     */
    private boolean isPowerOfTwo(int x) {
        // clearing the lowest set bit leaves zero only when at most one bit is set
        return (x & (x - 1)) == 0;
    }

    /**
     * Sets the factor by which later load and convert calls rescale images; pixmaps already made
     * keep the value they were given.
     */
    public void setTextureRatio(double ratio) {
        scale = ratio;
    }

    public double getScale() {
        return scale;
    }

    public boolean isScaleAtConvert() {
        return scaleAtConvert;
    }

    /**
     * When false, images keep their own size even if the scale is not 1, though load and convert
     * still record the scale on each pixmap.
     */
    public void setScaleAtConvert(boolean scaleAtConvert) {
        this.scaleAtConvert = scaleAtConvert;
    }

}
