package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.util.UIProperties;

import java.awt.Dimension;
import java.awt.event.MouseEvent;

/**
 * This Control displays an image, optionally resized to its zone.
 * There is no hotspot, so mouse events are never consumed.
 * It gives an easy way to give the view a background.
 */

public class BackgroundControl extends Control 
{
	/**
	 * Loaded pixmap.
	 */

	protected Pixmap fBackground;

	private boolean fResize;
	private boolean fKeepRatio;
	private int fHeight;
	private int fWidth;
	private float fZoom = 1;

	/**
	 * Constructor for Background.
	 * 
	 */

	public BackgroundControl(View father,
			String name,
			UIProperties ui,
			UIProperties text)
	{
		super(father, name, ui, text);
		
		fBackground = father.loadImage(ui.getProperty(name + ".back"));
		// The resize and keep_ratio flags stay false and zoom stays 1 unless their property is
		// present, so an absent key never overrides the defaults.
		if (ui.getProperty(name + ".resize")!=null) {
			fResize = ui.getBoolean(name + ".resize");
		}
		if (ui.getProperty(name + ".keep_ratio")!=null) {
			fKeepRatio = ui.getBoolean(name + ".keep_ratio");
		}
		if (ui.getProperty(name + ".zoom")!=null) {
			fZoom = ui.getFloat(name + ".zoom", 1);
		}
		
	}
	
	public String getType() {
		return "BackgroundControl";
	}

	
	/**
	 * Redesigned paint(); displays the background image.
	 */

	public void paint(GraphicContext g)
	{
		installAlpha(g);

		if ( fVisible )
		{
			if (fResize) {
				if(fKeepRatio) {
					// Image dimension computed in setBounds, divided by the zoom factor
					g.drawImage(fBackground, fZone.x, fZone.y, (int)(fWidth/fZoom), (int)(fHeight/fZoom), null);					
				} else {
					g.drawImage(fBackground, fZone.x, fZone.y, fZone.width, fZone.height, null);
				}
			} else {
				g.drawImage(fBackground, fZone.x, fZone.y, null);
			}

			drawDebug(g);
		}

		uninstallAlpha(g);
	}

	@Override
	public void setBounds(int x, int y, int w, int h)
	{
		super.setBounds(x, y, w, h);

		// Without a loaded image the fitted size keeps its previous values, which start at zero.
		if ( fBackground != null )
		{
			// Portrait images fit the zone height, landscape images fit the zone width
			double ratio = (double)fBackground.getWidth()/fBackground.getHeight();
			// A ratio below 1 means the image is taller than wide. Example: a 400x800 image in a
			// 300x600 zone gives ratio 800/600, so fWidth becomes 300 and fHeight 600.
			if (ratio < 1.0)
			{
				ratio = (double)fBackground.getHeight()/(double)(fZone.height);
				fHeight = fZone.height;
				fWidth = (int)(fBackground.getWidth()/ratio);
			} else {
				ratio = (double)fBackground.getWidth()/(double)(fZone.width);
				fWidth = fZone.width;
				fHeight = (int)( fBackground.getHeight()/ratio);
			}
		}
	}

	public boolean mousePressed(MouseEvent e)
	{
		// Returning false leaves the press unconsumed so controls underneath still receive it.
		return false;
	}

	public Dimension getMinimumSize()
	{
		if ( fBackground != null )
		{
			// Half the image size in each direction, with integer division truncating odd sizes.
			return new Dimension(fBackground.getWidth()/2, fBackground.getHeight()/2);
		}
		return super.getMinimumSize();
	}

	public Dimension getPreferredSize()
	{
		if ( fBackground != null )
		{
			return new Dimension((int)(fBackground.getWidth()/fZoom), (int)(fBackground.getHeight()/fZoom));
		}
		return super.getPreferredSize();
	}

    /**
     * Changes the background and performs an automatic call to layout
     * @param logoPix
     */
	public void setBackground(Pixmap logoPix) {
		fBackground = logoPix;
		// Layout runs again so setBounds recomputes the fitted size for the new image.
		fView.layout();
	}

}
