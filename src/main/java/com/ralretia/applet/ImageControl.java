/*
 * A control whose image, scale and sizes come from its ControlUI when that UI is a PixmapUI. Each
 * method looks the PixmapUI up again, so a replaced UI takes effect at once. Without a PixmapUI,
 * the image and scale methods log an error and the getters return null or 1.0, while the size
 * methods fall back to the Control defaults. The control ignores mouse presses and mouse movement.
 */
package com.ralretia.applet;

import com.ralretia.gamelib.Pixmap;
import com.ralretia.util.UIProperties;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Image control backed by a PixmapUI facet.
 */
public class ImageControl extends Control {
    
	private static Logger		log = LoggerFactory.getLogger(ImageControl.class); 


    public ImageControl(View father, String name, UIProperties ui, UIProperties text) {
        super(father, name, ui, text);
    }

	/** 
	 * Flushes the image held by the PixmapUI, if any.
	 */   
	public void flushImage() {
		PixmapUI ui = getPixmapUI();
		if (ui != null) {
			ui.flushImage();
		}
	}

    @Override
    public String getType() {
        // Reports "BackgroundControl" unless a type has been set explicitly.
        return isTypeSet() ? super.getType() : "BackgroundControl";
    }
    
    @Override
    public boolean mousePressed(MouseEvent e) {
        return false;
    }
    
    @Override
    public void setBounds(int x, int y, int w, int h) {
    	// The superclass updates the bounds before the PixmapUI recomputes its image size, so the
    	// recomputation runs against the new bounds.
    	super.setBounds(x,y,w,h);
		PixmapUI ui = getPixmapUI();
		if (ui != null) {
			ui.computeImageSize();
		}
	}  

	/**
	 * Returns null both when there is no ControlUI and when it is of another type.
	 */
	public PixmapUI getPixmapUI() {
		ControlUI controlUI = getControlUI();
		if (controlUI instanceof PixmapUI) {
			return (PixmapUI) controlUI;
		} else {
			return null;
		}
	}

	@Override
    public Dimension getMinimumSize() {
    	Dimension size = null;
    	PixmapUI ui = getPixmapUI();
    	if (ui != null) {
    		// A PixmapUI that returns null also falls back to the superclass size.
    		size = ui.getMinimumSize();
    	}
    	if (size == null) {
    		size = super.getMinimumSize();
    	}
    	return size;
    }

	@Override
    public Dimension getPreferredSize() {
		Dimension size = null;
		PixmapUI ui = getPixmapUI();
		if (ui != null) {
			size = ui.getPreferredSize();
		}
		if (size == null) {
			size = super.getPreferredSize();
		}
		return size;
	}
	
    protected void setImage(String name, BufferedImage image) {
    	PixmapUI ui = getPixmapUI();
		if (ui != null) {
			// Passes the name along with the image to the PixmapUI.
			ui.setImage(name, image);
		} else {
			log.error("Image control {} requires a PixmapUI facet as ControlUI.", getName());
		}
	}

	/** 
	 * Set the image provided.
	 */   
	public void setImage(BufferedImage image) {
		PixmapUI ui = getPixmapUI();
		if (ui != null) {
			ui.setImage(image);
		} else {
			log.error("Image control {} requires a PixmapUI facet as ControlUI.", getName());
		}
	}
	/** 
	 * Set the image provided.
	 */   
	public void setImage(Pixmap image) {
		PixmapUI ui = getPixmapUI();
		if (ui != null) {
			ui.setImage(image);
		} else {
			log.error("Image control {} requires a PixmapUI facet as ControlUI.", getName());
		}
	}

	/** 
	 * Returns the current image or null 
	 */   
	public Pixmap getImage() {
		PixmapUI ui = getPixmapUI();
		if (ui != null) {
			// Passes this control to the UI along with the request.
			return ui.getImage(this);
		} else {
			log.error("Image control {} requires a PixmapUI facet as ControlUI.", getName());
			return null;
		}
	}

	/** 
	 * Returns the current scale factor 
	 */   
	public double getScale() {
		PixmapUI ui = getPixmapUI();
		if (ui != null) {
			return ui.getScale();
		} else {
			log.error("Image control {} requires a PixmapUI facet as ControlUI.", getName());
			// With no PixmapUI, 1.0 is returned as the neutral scale.
			return 1.0;
		}
	}
	/** 
	 * Sets the current scale factor 
	 */   
	public void setScale(double newScale) {
		PixmapUI ui = getPixmapUI();
		if (ui != null) {
			ui.setScale(newScale);
		} else {
			log.error("Image control {} requires a PixmapUI facet as ControlUI.", getName());
		}
	}
	
    @Override
    public boolean trackMouseMovement() {
        return false;
    }
}
