package com.ralretia.gamelib;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;

/**
 * Drawing surface that abstracts the platform graphics. It mirrors java.awt.Graphics and adds
 * Pixmap drawing, composite rules and a transform stack.
 */
public interface GraphicContext {
	/**
	 * Specifying that nothing is drawn.
	 */
	int ALPHA_COMPOSITE_NONE = 0;
	/**
	 * 
	 * Specifies that the destination pixel is made all 0's. This is equivalent
	 * to drawing with transparent color.
	 */
	int ALPHA_COMPOSITE_CLEAR = 1;
	/**
	 * 
	 * Specifies that the destination pixel is replaced by, and only by, the
	 * source pixel. There is no effect on the destination pixel.
	 */
	int ALPHA_COMPOSITE_SRC = 2;
	/**
	 * 
	 * Source is placed over the destination.
	 */
	int ALPHA_COMPOSITE_SRCOVER = 3;
	/**
	 * 
	 * Specifies that destination pixels are placed over their corresponding
	 * source pixels.
	 */
	int ALPHA_COMPOSITE_DSTOVER = 4;
	/**
	 * 
	 * Source is placed where it falls cover the destination.
	 */
	int ALPHA_COMPOSITE_SRCIN = 5;
	/**
	 * 
	 * Destination is placed where it falls cover the source.
	 */
	int ALPHA_COMPOSITE_DSTIN = 6;
	/**
	 * 
	 * Shows the source where it falls outside the destination.
	 */
	int ALPHA_COMPOSITE_SRCOUT = 7;
	/**
	 * 
	 * Specifies that destination pixels are placed where they fall outside
	 * their corresponding source pixels. Destination is placed where it falls
	 * outside the source.
	 */
	int ALPHA_COMPOSITE_DSTOUT = 8;
	/**
	 * 
	 * Destination is left untouched.
	 */
	int ALPHA_COMPOSITE_DST = 9;
	/**
	 * 
	 * The part of the source lying inside of the destination is composited onto
	 * the destination.
	 */
	int ALPHA_COMPOSITE_SRCATOP = 10;
	/**
	 * 
	 * The part of the destination lying inside of the source is composited
	 * over the source and placed onto the destination.
	 */
	int ALPHA_COMPOSITE_DSTATOP = 11;
	/**
	 * 
	 * The part of the source that lies outside of the destination is combined
	 * with the part of the destination that lies outside of the source.
	 */
	int ALPHA_COMPOSITE_ALPHAXOR = 12;

	/**
	 * rule is one of the ALPHA_COMPOSITE_* constants; alpha scales the source opacity.
	 */
	public abstract void setAlphaComposite(int rule, float alpha);

	public abstract void setAlphaComposite(int rule);

	public abstract void resetComposite();

	/**
	 * Set the default font
	 */
	public abstract void setFont(Font font);

	public abstract Font getFont();

	/**
	 * Set the default color used to draw
	 */
	public abstract void setColor(Color color);

	public abstract Color getColor();

	/**
	 * Get the FontMetrics
	 */
	public abstract FontMetrics getFontMetrics();

	/**
	 * Get the FontMetrics
	 */
	public abstract FontMetrics getFontMetrics(Font font);

	/**
	 * Translate the location of the graphic context
	 * 
	 * @param x
	 *            Value for setting the location on the x-axis.
	 * @param y
	 *            Value for setting the location on the y-axis.
	 */
	public abstract void translate(int x, int y);

	/**
	 * Set the paint mode. Will revert to default drawing mode (ie not XOR) of
	 * graphics object
	 */
	public abstract void setPaintMode();

	/**
	 * Set the XOr mode. Will draw with a XOr Color parameter
	 * 
	 * @param c
	 *            The color for the XOr mode
	 */
	public abstract void setXORMode(Color c);

	/**
	 * Gets the bounding rectangle of the current clipping area. This method
	 * refers to the user clip, which is independent of the clipping associated
	 * with device bounds.
	 * 
	 * @return The current clip bounds.
	 */
	public abstract Rectangle getClipBounds();

	/**
	 * Gets a new <code>GraphicContext</code> object that supports "sub-rendering".
	 * A drawing operation that takes place on the returned
	 * <code>GraphicContext</code> object has the x and y offsets translated back to
	 * this object's values. Additionally, the returned <code>GraphicContext</code>
	 * object has a clipping rectangle built from the intersection of the
	 * specified clip area and this object's clip.
	 * 
	 * @param x
	 *            The absolute X coordinate to be offset against
	 * @param y
	 *            The absolute Y coordinate to be offset against
	 * @param width
	 *            The width of the clip rectangle
	 * @param height
	 *            The height of the clip rectangle
	 * @return A derived <code>GraphicContext</code> object with offset and
	 *         clip properties.
	 */
	public abstract GraphicContext create(int x, int y, int width, int height);

	/**
	 * Intersects the current clip with the specified rectangle. The resulting
	 * clipping area is the intersection of the current clipping area and the
	 * specified rectangle.
	 * 
	 * @param x
	 *            The absolute X coordinate to be offset against
	 * @param y
	 *            The absolute Y coordinate to be offset against
	 * @param width
	 *            The width of the clip rectangle
	 * @param height
	 *            The height of the clip rectangle
	 */
	public abstract void clipRect(int x, int y, int width, int height);

	/**
	 * Sets the current clip to the rectangle specified by the given (x, y)
	 * coordinate and dimensions.
	 * 
	 * @param x
	 *            The absolute X coordinate to be offset against
	 * @param y
	 *            The absolute Y coordinate to be offset against
	 * @param width
	 *            The width of the clip rectangle
	 * @param height
	 *            The height of the clip rectangle
	 */
	public abstract void setClip(int x, int y, int width, int height);

	/**
	 * Set a default rectangle clip for every render
	 * 
	 * @param x
	 *            The absolute X coordinate to be offset against
	 * @param y
	 *            The absolute Y coordinate to be offset against
	 * @param width
	 *            The width of the clip rectangle
	 * @param height
	 *            The height of the clip rectangle
	 */
	public abstract void setDefaultClip(int x, int y, int width, int height);

	/**
	 * Return the clip rectangle
	 * 
	 * @return the clip rectangle
	 */
	public abstract Shape getClip();

	/**
	 * Sets the current clip to the specified shape.
	 * 
	 * @param clip
	 *            the specified shape to be used for the clip
	 */
	public abstract void setClip(Shape clip);

	/**
	 * Draws the outline of a rectangle.
	 * 
	 * <p>
	 * The left and right edges of the rectangle areas at <code>x</code> and
	 * <code>x + width</code>. The top and bottom edges are at <code>y</code>
	 * and <code>y + height</code>.
	 * 
	 * @param x
	 *            the X coordinate offset
	 * @param y
	 *            the Y coordinate offset
	 * @param width
	 *            The width of the rectangle
	 * @param height
	 *            The height of the rectangle
	 */
	public abstract void drawRect(int x, int y, int width, int height);

	/**
	 * Fills the rectangle with the current color
	 * 
	 * @param x
	 *            the X coordinate offset
	 * @param y
	 *            the Y coordinate offset
	 * @param width
	 *            The width of the rectangle
	 * @param height
	 *            The height of the rectangle
	 */
	public abstract void fillRect(int x, int y, int width, int height);

	/**
	 * Clears the specified rectangle and fills it with the background color of
	 * the current drawing surface. If the drawing surface does not have a
	 * separate background color, transparent black is used. The resulting pixel
	 * data is computed as follows:
	 * <ul>
	 * <li>
	 * If the drawing surface supports alpha, all pixels in the rectangle are set
	 * to zero.
	 * <li>
	 * If <code>this</code> <code>Graphics</code> has a
	 * <code>GraphicsConfiguration</code> that supports alpha, but the drawing
	 * surface does not, the pixel alpha is forced to 255 while the RGB values
	 * are set to the RGB values of the background color associated with the
	 * drawing surface.
	 * <li>
	 * If the drawing surface and <code>this</code> <code>Graphics</code>
	 * object do not support alpha, the RGB values used are those of the current
	 * background color associated with the drawing surface.
	 * </ul>
	 * 
	 * @param x
	 *            the X coordinate offset
	 * @param y
	 *            the Y coordinate offset
	 * @param width
	 *            The width of the rectangle
	 * @param height
	 *            The height of the rectangle
	 */
	public abstract void clearRect(int x, int y, int width, int height);

	/**
	 * Draws the outline of a rounded rectangle.
	 * 
	 * <p>
	 * The left and right edges of the rectangle areas at <code>x</code> and
	 * <code>x + width</code>. The top and bottom edges are at <code>y</code>
	 * and <code>y + height</code>.
	 * 
	 * @param x
	 *            the X coordinate offset
	 * @param y
	 *            the Y coordinate offset
	 * @param width
	 *            The width of the rectangle
	 * @param height
	 *            The height of the rectangle
	 * @param arcWidth
	 *            the arcWidth of the arc
	 * @param arcHeight
	 *            the arcHeight of the arc
	 */
	public abstract void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

	/**
	 * Fills a rounded rectangle with the current color
	 * 
	 * @param x
	 *            the X coordinate offset
	 * @param y
	 *            the Y coordinate offset
	 * @param width
	 *            The width of the rectangle
	 * @param height
	 *            The height of the rectangle
	 * @param arcWidth
	 *            the arcWidth of the arc
	 * @param arcHeight
	 *            the arcHeight of the arc
	 */
	public abstract void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

	/**
	 * Draw a line of current color
	 * 
	 * @param x1
	 *            Origin X coordinate offset
	 * @param y1
	 *            Origin Y coordinate offset
	 * @param x2
	 *            Destination X coordinate offset
	 * @param y2
	 *            Destination Y coordinate offset
	 */
	public abstract void drawLine(int x1, int y1, int x2, int y2);

	/**
	 * Draw a 3D rectangle
	 * 
	 * @param x
	 *            The x coordinate of the rectangle to be drawn
	 * @param y
	 *            The y coordinate of the rectangle to be drawn
	 * @param width
	 *            The width of the rectangle to be drawn
	 * @param height
	 *            The height of the rectangle to be drawn
	 * @param raised
	 *            A boolean value which determines whether the rectangle
	 *            appears to be raised above the surface, or sunk into the
	 *            surface
	 */
	public abstract void draw3DRect(int x, int y, int width, int height, boolean raised);

	/**
	 * Draw a 3D rectangle with current color
	 * 
	 * @param x
	 *            x coordinate offset
	 * @param y
	 *            y coordinate offset
	 * @param width
	 *            Width of the rectangle
	 * @param height
	 *            Height of the rectangle
	 * @param raised
	 *            If the 3D rectangle should be raised
	 */
	public abstract void fill3DRect(int x, int y, int width, int height, boolean raised);

	/**
	 * Draw a Oval
	 * 
	 * @param x
	 *            x coordinate offset
	 * @param y
	 *            y coordinate offset
	 * @param width
	 *            Width of Oval
	 * @param height
	 *            Height of Oval
	 */
	public abstract void drawOval(int x, int y, int width, int height);

	/**
	 * Draw a Filled Oval
	 * 
	 * @param x
	 *            x coordinate offset
	 * @param y
	 *            y coordinate offset
	 * @param width
	 *            Width of Oval
	 * @param height
	 *            Height of Oval
	 */
	public abstract void fillOval(int x, int y, int width, int height);

	/**
	 * Draw an Arc
	 * 
	 * @param x
	 *            x coordinate offset
	 * @param y
	 *            y coordinate offset
	 * @param width
	 *            Width of Oval
	 * @param height
	 *            Height of Oval
	 * @param startAngle
	 *            Start angle
	 * @param arcAngle
	 *            Arc angle
	 */
	public abstract void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle);

	/**
	 * Draw a Filled Arc
	 * 
	 * @param x
	 *            x coordinate offset
	 * @param y
	 *            y coordinate offset
	 * @param width
	 *            Width of Oval
	 * @param height
	 *            Height of Oval
	 * @param startAngle
	 *            Start angle
	 * @param arcAngle
	 *            Arc angle
	 */
	public abstract void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle);

	/**
	 * Draw lines
	 * 
	 * @param xPoints
	 *            the x coordinates of the points
	 * @param yPoints
	 *            the y coordinates of the points
	 * @param nPoints
	 *            the total number of points
	 */
	public abstract void drawPolyline(int[] xPoints, int[] yPoints, int nPoints);

	/**
	 * Draw an Polygon
	 * 
	 * @param xPoints
	 *            the x coordinates of the points
	 * @param yPoints
	 *            the y coordinates of the points
	 * @param nPoints
	 *            the total number of points
	 */
	public abstract void drawPolygon(int[] xPoints, int[] yPoints, int nPoints);

	/**
	 * Draw a Filled Polygon
	 * 
	 * @param xPoints
	 *            the x coordinates of the points
	 * @param yPoints
	 *            the y coordinates of the points
	 * @param nPoints
	 *            the total number of points
	 */
	public abstract void fillPolygon(int[] xPoints, int[] yPoints, int nPoints);

	/**
	 * Draw a String
	 * 
	 * @param str
	 *            the string to be drawn
	 * @param x
	 *            x coordinate offset
	 * @param y
	 *            y coordinate offset
	 */
	public abstract void drawString(String str, int x, int y);

	/**
	 * Draw an Image with Transparency
	 * 
	 * @param image
	 *            The <code>Image</code> to consider for display
	 * @param x
	 *            x coordinate offset
	 * @param y
	 *            y coordinate offset
	 * @param observer
	 *            notification of image loading process
	 */
	public abstract boolean drawImage(Pixmap image, int x, int y, ImageObserver observer);

	/**
	 * Draw an Image with a background color.
	 * 
	 * @param image
	 *            The <code>Image</code> to consider for display
	 * @param x
	 *            x coordinate offset
	 * @param y
	 *            y coordinate offset
	 * @param bgcolor
	 *            Color to use
	 * @param observer
	 *            notification of image loading process
	 */
	public abstract boolean drawImage(Pixmap image, int x, int y, Color bgcolor, ImageObserver observer);


	/**
	 * Draw an Image tiled
	 * 
	 * @param image
	 *            image to consider for display
	 * @param x
	 *            x coordinate offset
	 * @param y
	 *            y coordinate offset
	 * @param width
	 * 			  width of the dest rectangle 
	 * @param height
	 * 			  height of the dest rectangle 
	 */
	public boolean drawTiledImage(Pixmap image, int x, int y, int width, int height);
	
	/**
	 * Draw an Image with Transparency
	 * 
	 * @param image
	 *            The <code>Image</code> to consider for display
	 * @param x
	 *            x coordinate offset
	 * @param y
	 *            y coordinate offset
	 * @param observer
	 *            notification of image loading process
	 */
	public abstract boolean drawImage(Pixmap image, float x, float y, ImageObserver observer);

	/**
	 * Draw an Image with Transparency
	 * 
	 * @param image
	 *            The <code>Image</code> to consider for display
	 * @param x
	 *            x coordinate offset
	 * @param y
	 *            y coordinate offset
	 * @param observer
	 *            notification of image loading process
	 */
	public abstract boolean drawImage(Image image, int x, int y, ImageObserver observer);

	/**
	 * Draw an Image with Transparency and alpha
	 * 
	 * @param image
	 *            The <code>Image</code> to consider for display
	 * @param x
	 *            x coordinate offset
	 * @param y
	 *            y coordinate offset
	 * @param alpha
	 *            the alpha value
	 * @param observer
	 *            notification of image loading process
	 */
	public abstract boolean drawTranslucent(Pixmap image, int x, int y, float alpha, ImageObserver observer);

	/**
	 * Draw an Image in the rectangle
	 * 
	 * @param image
	 *            The <code>Image</code> to consider for display
	 * @param x
	 *            The x coordinate.
	 * @param y
	 *            The y coordinate.
	 * @param width
	 *            The width of the rectangle.
	 * @param height
	 *            The height of the rectangle.
	 * @param observer
	 *            notification of image loading process
	 */
	public abstract boolean drawImage(Pixmap image, int x, int y, int width, int height, ImageObserver observer);

	/**
	 * Draw an Image
	 * 
	 * @param image
	 *            The <code>Image</code> to consider for display
	 * @param dx1
	 *            the x coordinate of the first corner of the destination
	 *            rectangle.
	 * @param dy1
	 *            the y coordinate of the first corner of the destination
	 *            rectangle.
	 * @param dx2
	 *            the x coordinate of the second corner of the destination
	 *            rectangle.
	 * @param dy2
	 *            the y coordinate of the second corner of the destination
	 *            rectangle.
	 * @param sx1
	 *            the x coordinate of the first corner of the source rectangle.
	 * @param sy1
	 *            the y coordinate of the first corner of the source rectangle.
	 * @param sx2
	 *            the x coordinate of the second corner of the source rectangle.
	 * @param sy2
	 *            the y coordinate of the second corner of the source rectangle.
	 * @param observer
	 *            notification of image loading process
	 */
	public abstract boolean drawImage(Pixmap image, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer);
	
	/**
	 * Draw an Image by spanning it over NxM images
	 * 
	 * @param image
	 *            The <code>Image</code> to consider for display
	 * @param dx1
	 *            the x coordinate of the first corner of the destination
	 *            rectangle.
	 * @param dy1
	 *            the y coordinate of the first corner of the destination
	 *            rectangle.
	 * @param dx2
	 *            the x coordinate of the second corner of the destination
	 *            rectangle.
	 * @param dy2
	 *            the y coordinate of the second corner of the destination
	 *            rectangle.
	 * @param sx1
	 *            the x coordinate of the first corner of the source rectangle.
	 * @param sy1
	 *            the y coordinate of the first corner of the source rectangle.
	 * @param sx2
	 *            the x coordinate of the second corner of the source rectangle.
	 * @param sy2
	 *            the y coordinate of the second corner of the source rectangle.
	 * @param observer
	 *            notification of image loading process
	 */
	public boolean drawImageSpan(Pixmap image, int dx1, int dy1, int dx2, int dy2,
            int sx1, int sy1, int sx2, int sy2, ImageObserver observer);

	/**
	 * Copies an area of the component by a distance specified by dx and dy.
	 * 
	 * @param x
	 *            the x coordinate of the source rectangle.
	 * @param y
	 *            the y coordinate of the source rectangle.
	 * @param width
	 *            the width of the source rectangle.
	 * @param height
	 *            the height of the source and destination rectangles.
	 * @param dx
	 *            the horizontal distance to copy the pixels.
	 * @param dy
	 *            the vertical distance to copy the pixels.
	 * @see java.awt.Graphics#copyArea(int, int, int, int, int, int)
	 */
	public abstract void copyArea(int x, int y, int width, int height, int dx, int dy);

	/**
	 * Dispose of the resources in use
	 * 
	 * @see java.awt.Graphics#dispose()
	 */
	public abstract void dispose();

	/**
	 * Get the native context object
	 * 
	 * @return The native context object
	 */
	public abstract Object getNativeContext();

	/**
	 * Change transform
	 * 
	 * @param transform
	 *            the new transform
	 */
	public abstract void setTransform(AffineTransform transform);

	/**
	 * Push a transform to the device
	 * 
	 * @param transform
	 *            the transform to push to the device
	 */
	public abstract void pushTransform(AffineTransform transform);

	/**
	 * Pop the current transform to the device
	 */
	public abstract void popTransform();

	/**
	 * Copies an image from source image to destination image with transparency
	 * @param image the source image
	 * @param x X-coordinate of the destination image
	 * @param y Y-coordinate of the destination image
	 * @param width width of the destination
	 * @param height height of the destination
	 * @param alpha the alpha value
	 * @param observer The component that observe the fill image
	 */
	public boolean drawTranslucent(Pixmap image, int x, int y, int width, int height,
			float alpha, ImageObserver observer);

	/**
	 * Draws a rectangle using the specified colours
	 * @param x the X coordinate offset
	 * @param y the Y coordinate offset
	 * @param width the width of the rectangle
	 * @param height the height of the rectangle
	 * @param colours Colours to use
	 */
	public void drawRect(int x, int y, int width, int height, Color... colours);

	/**
	 * Set the scale ratio
	 * @param v the scale ratio
	 */
	public void setScaleRatio(float v);

}
