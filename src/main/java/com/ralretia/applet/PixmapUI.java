package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.GraphicToolkit;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.util.UIProperties;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  UI for a control displaying a simple image.
 */
public class PixmapUI implements ControlUI {
	private static Logger log = LoggerFactory.getLogger(PixmapUI.class);
	/**
	 * The default amount of rotation.
	 */
	public static final double DEFAULT_ROTATION =0.0f;
	/**
	 * @uml.property name="fControl"
	 * @uml.associationEnd 
	 */
	private Control fControl;

	/*
	 * ControlUI methods
	 */
	public void install( View view,UIProperties ui, Control control )
	{
		fControl = control;
		String name = control.getName();
		String type = control.getType();
		fBackground = view.loadImage(ui.getPropertyOrDefault("back",name,type));
		fResize = ui.getBoolean("resize",name,type,false);
		fKeepRatio = ui.getBoolean("keep_ratio",name,type,false);
		fCenter = ui.getBoolean("center",name,type,false);
		// The scale is stored inverted as fZoom: scale 2.0 gives fZoom 0.5, and getPreferredSize
		// then doubles the image size.
		setScale(ui.getDouble("scale",name,type,kDefaultZoom));
		// setRotation always sets hasRotation, so after install every paint pushes and pops a
		// transform, even for the default rotation of 0.
		setRotation(ui.getDouble("rotation",name,type,DEFAULT_ROTATION));
	}

	public void uninstall( Control control )
	{
	}
	/**
	 * Paint the component onto the specified graphics context.
	 * @param control The control to paint.
	 * @param g The graphics context to paint on.
	 */
	public void paint( GraphicContext g, Control control )
	{
		Rectangle bounds = control.getBounds();
		paint(g,bounds,getImage(control));
	}
	/**
	 * Get the image currently associated with the control.
	 * @param control The control.
	 * @return the control's displayed image.
	 */
	public Pixmap getImage( Control control )
	{
		return(fBackground);
	}
	/**
	 * Paint the component onto the specified graphics context.
	 * @param g The graphics context to paint on.
	 * @param bounds The area to paint within.
	 * @param image The image to paint.
	 */
	public void paint( GraphicContext g, Rectangle bounds,Pixmap image )
	{
		if( isVisible() ) {
			// pushRotation and popRotation both test hasRotation, so it must not change between
			// them, or the transform stack is left unbalanced.
			pushRotation(g);
			if( image != null ) {
				if( image.isReady() ) {
					if (fControl.hasAlpha())
						image.setHasAlpha(true);
					// fX, fY, fWidth and fHeight are only filled by computeImageSize, which runs
					// from setImage and not from install.
					if( fResize ) {
						if( !fKeepRatio )
							g.drawImage(image,bounds.x,bounds.y,bounds.width,bounds.height,null);
						else
							g.drawImage(image,fX,fY,fWidth,fHeight,null);
					} else if( fCenter )
						drawImageAtPosition(g,image,fX,fY,fWidth,fHeight);
					else
						drawImageAtPosition(g,image,bounds.x,bounds.y,bounds.width,bounds.height);
				}
			}
			// The debug overlay is drawn inside the rotation, so it turns with the image.
			fControl.drawDebug(g);
			popRotation(g);
		}
	}
	/**
	 * Pop the current rotation transform from the context.
	 * @param g The graphics context to rotate.
	 */
	public void popRotation(GraphicContext g)
	{
		if (hasRotation) {
			g.popTransform();
		}
	}
	/**
	 * Push the current rotation transform onto the context.
	 * @param g The graphics context to rotate.
	 */
	public void pushRotation(GraphicContext g) {
		if (hasRotation) {
			g.pushTransform(AffineTransform.getRotateInstance(getRotation(),
				getRotationCenter().x,getRotationCenter().y));
		}
	}
	public boolean isVisible()
	{
		return( fControl.isVisible() );
	}
	public void drawImageAtPosition( GraphicContext g,Pixmap image,int x,int y,int width,int height )
	{
		// Draws at the image's own size; width and height are not used.
		g.drawImage(image,x,y,null);
	}
	public PixmapUI()
{
}
public boolean getResize()
{
	return( fResize );
}
public boolean shouldBringUp()
{
	return( true );
}
/**
 * The setters are synchronized, but paint is not.
 */
public synchronized void setImage( Pixmap image )
{
	fBackground = image;
	computeImageSize();
}
public synchronized void setImage(BufferedImage image)
{
	setImage("unknown",image);
}
public synchronized void setImage( String name,BufferedImage image )
{
	if( image != null ) {
		fBackground = GraphicToolkit.convert(name,image);
		computeImageSize();
	} else
		fBackground = null;
}
public void computeImageSize()
{
	if( fBackground != null ) {
		Rectangle bounds = fControl.getBounds();
		if( fKeepRatio ) {
			// Fit the image inside the bounds, keeping its ratio. Example: a 200x100 image in
			// 100x100 bounds gives ratio 2, fWidth 100 and fHeight 50.
			double imgratio = ((double)fBackground.getWidth())/fBackground.getHeight();
			if( imgratio > 1 ) {
				fWidth = bounds.width;
				fHeight = (int)(fBackground.getHeight()/(((double)fBackground.getWidth())/bounds.width));
				// The other side can still overflow. Example: a 200x100 image in 100x40 bounds
				// gives fHeight 50 > 40, so it is clamped to 40 and fWidth becomes 80.
				if( fHeight > bounds.height ) {
					fHeight = bounds.height;
					fWidth = (int)(fBackground.getWidth()/(((double)fBackground.getHeight())/bounds.height));
				}
			} else {
				fHeight = bounds.height;
				fWidth = (int)(fBackground.getWidth()/(((double)fBackground.getHeight())/bounds.height));
				if( fWidth > bounds.width ) {
					fWidth = bounds.width;
					fHeight = (int)(fBackground.getHeight()/(((double)fBackground.getWidth())/bounds.width));
				}
			}
		} else {
			fWidth = fBackground.getWidth();
			fHeight = fBackground.getHeight();
		}
		if( fCenter ) {
			// Integer halves of the free space. Example: bounds.x 10, width 100 and fWidth 80 give
			// fX 20. An image larger than the bounds gets a position before bounds.x.
			fX = bounds.x+(bounds.width-fWidth)/2;
			fY = bounds.y+(bounds.height-fHeight)/2;
		} else {
			fX = bounds.x;
			fY = bounds.y;
		}
		// Every image change resets the rotation center to the middle of the control, replacing
		// any center set with setRotationCenter.
		computeDefaultRotationCenter();
	}
}
public void setScale( double newScale )
{
	fZoom = 1.0/newScale;
}
public double getScale()
{
	return( 1.0/fZoom );
}
public java.awt.Dimension getMinimumSize()
{
	// Returns null unless resizing is on and an image is present.
	if( fBackground != null && fResize )
		return( new Dimension(fBackground.getWidth(),fBackground.getHeight()) );
	else
		return( null );
}
public java.awt.Dimension getPreferredSize()
{
	if( fBackground != null && fResize )
		return( new Dimension((int)(fBackground.getWidth()/fZoom),(int)(fBackground.getHeight()/fZoom)) );
	else
		return( null );
}
public void flushImage()
{
	if( fBackground != null )
		fBackground.flush();
}
private static final double kDefaultZoom = 1.0;
private Pixmap fBackground;
private boolean fResize;
private boolean fKeepRatio;
private int fHeight;
private int fWidth;
private double fZoom = kDefaultZoom;
private boolean fCenter;
private int fX;
private int fY;
private boolean hasRotation = false;
/**
 * Set the amount to rotate the component when it's displayed..
 * @param rotation The amount to rotate. One rotation = 6.2832 e.g. 3.14159 = 180 degrees
 */
public void setRotation(double rotation) {
	this.hasRotation = true;
	this.fRotation = rotation;
}
/**
 * Get the current rotation amount.
 * @return The amount to rotate. One rotation = 6.2832 e.g. 3.14159 = 180 degrees
 */
public double getRotation() {
	return(this.fRotation);
}
/**
 * Set the location of the center of rotation.
 * @param rotationCenter the center of rotation.
 */
public void setRotationCenter(Point rotationCenter) {
	this.fRotationCenter = rotationCenter;
}
/**
 * Get the center of rotation.
 * @return the center of rotation.
 */
public Point getRotationCenter() {
	// The center is computed lazily from the control bounds, so fControl must be installed first.
	if (this.fRotationCenter == null) {
		computeDefaultRotationCenter();
	}
	return(this.fRotationCenter);
}
/**
 * Set the rotation amount and the rotation center.
 * @param rotation The amount to rotate. One rotation = 6.2832 e.g. 3.14159 = 180 degrees
 * @param rotationCenter the center of rotation.
 */
public void setRotation(float rotation, Point rotationCenter) {
	// This overload takes a float, so the angle is narrowed before it is stored as a double.
	setRotationCenter(rotationCenter);
	setRotation(rotation);
}
/**
 * Position the center of rotation in the center of the graphic.
 */
private void computeDefaultRotationCenter() {
	Rectangle bounds = fControl.getBounds();
	// The middle of the control bounds, not of the image, using integer halves.
	this.fRotationCenter = new Point(bounds.x+bounds.width/2,bounds.y+bounds.height/2);
}
/**
 * @uml.property name="fRotation"
 */
private double fRotation = 0.0;
/**
 * @uml.property name="fRotationCenter"
 */
private Point fRotationCenter;
/**
 * Get the control associated with this UI.
 * @return the control associated with this UI.
 */
public Control getControl() {
	return(fControl);
}

}
