/*
 * Draws a progress bar control inside a zone inset from its bounds, as a solid fill or a tiled
 * image, horizontally or vertically. setBounds derives that inner zone, update turns a value and
 * maximum into the filled size, and paint draws it. setBounds must run before update or paint,
 * since both read the inner zone.
 */
package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.jogl.JOGLGraphicContext;
import com.ralretia.util.ProgressInputStream;
import com.ralretia.util.UIProperties;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Simple progress bar drawn in the view.
 */
public class ProgressBar extends Control implements ProgressInputStream.ProgressCallback {
	private Dimension fSize = new Dimension();
	private Color fColor = Color.white;
	/**
	 * The x and y insets come off the left and top edges, and width and height come off the right
	 * and bottom, as setBounds applies them.
	 */
	private Rectangle fInsets = new Rectangle();
	private Rectangle fProgressZone;
	private Pixmap fBar;
	private boolean fNaked;
	private boolean fVertical;
	private boolean fInverted;

public ProgressBar( View father,String name,UIProperties ui,UIProperties text )
{
	super(father,name,ui,text);

	if( ui.getPropertyOrDefault("color",name,"progress") != null )
		fColor = GraphicUtilities.getColor(ui.getPropertyOrDefault("color",name,"progress"));
	if( ui.getPropertyOrDefault("bar",name,"progress") != null )
		fBar = father.loadImage(ui.getPropertyOrDefault("bar",name,"progress"));
	if( ui.getPropertyOrDefault("insets",name,"progress") != null )
		fInsets = GraphicUtilities.getRectangle(ui.getPropertyOrDefault("insets",name,"progress"));
	fNaked = ui.getBoolean("naked",name,"progress",false);
	fVertical = ui.getBoolean("vertical",name,"progress",false);
	fInverted = ui.getBoolean("inverted",name,"progress",false);
}
public String getType() {
	return("ProgressBar");
}
public boolean mousePressed( MouseEvent e )
{
	return( false );
}
public synchronized void paint( GraphicContext g )
{
	Color color = g.getColor();
	if( !fNaked ) {
		g.setColor(fColor);
		g.drawRect(fZone.x,fZone.y,fZone.width,fZone.height);
	}
	// When inverted, the bar is anchored at the far edge. For example, a zone at x 10 with width
	// 100 and a fill of 30 starts drawing at 80.
	int x = (fInverted && !fVertical)?fProgressZone.x+fProgressZone.width-fSize.width:fProgressZone.x;
	int y = (fInverted && fVertical)?fProgressZone.y+fProgressZone.height-fSize.height:fProgressZone.y;
	// Without a bar image, the fill uses the current color, which is fColor only when the frame
	// was drawn. Tiling needs a JOGL graphic context.
	if( fBar == null )
		g.fillRect(x,y,fSize.width,fSize.height);
	else {
		((JOGLGraphicContext)g).drawTiledImage(fBar,x,y,fSize.width,fSize.height);
	}
	g.setColor(color);
	drawDebug(g);
}
public synchronized void update( int value,int max )
{
	if( fVertical ) {
		fSize.width = fProgressZone.width;
		// With a height of 100, a value of 30 and a max of 120, the bar is 25 pixels tall. A max
		// of zero gives an infinite or NaN ratio, which the int cast turns into Integer.MAX_VALUE
		// or 0.
		fSize.height = (int)(((double)fProgressZone.height)*(((double)value)/max));
	} else {
		fSize.width = (int)(((double)fProgressZone.width)*(((double)value)/max));
		fSize.height = fProgressZone.height;
	}
}
public void setBounds( int x,int y,int w,int h )
{
	super.setBounds(x,y,w,h);
	fProgressZone = new Rectangle(fZone);
	fProgressZone.x += fInsets.x;
	fProgressZone.y += fInsets.y;
	fProgressZone.width -= (fInsets.x+fInsets.width);
	fProgressZone.height -= (fInsets.y+fInsets.height);
}
/**
 * Set the image to be tiled in the progress bar.
 * @param image The image to tile as the progress bar goes.
 */
public void setBar(Pixmap image) {
	this.fBar = image;
}
}
