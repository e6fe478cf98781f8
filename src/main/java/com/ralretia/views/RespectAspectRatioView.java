/*
 * A view that lays out and paints its controls at a nominal size and scales them uniformly to fit
 * the real size. Any leftover space is centered on one axis. computeTransformation sets the ratio
 * and offsets that layout, paint, getTopLeftOffset and the font cache all read. Without a nominal
 * size, the view uses the superclass's own scale, offset and layout size.
 */
package com.ralretia.views;

import com.ralretia.applet.View;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.ui.ImageLibrary;

import java.awt.Dimension;
import java.awt.Point;

public abstract class RespectAspectRatioView extends View {
	private Dimension fNominalSize;
	private float fScaleRatio;
	/**
	 * Offsets are measured in nominal units, not pixels. paint multiplies them by the ratio to get
	 * pixel coordinates.
	 */
	private int fOffsetX, fOffsetY;
	/**
	 * When set, this image is tiled across the whole real size behind the scaled content.
	 */
	protected Pixmap pattern;
	private Dimension fSize;
	
	/* Geometry
	  
	   +------------------------------------+
	   | +--------------------------------+ |
           | |  Translated(X,Y)               | |
           | |            +--------+          | |
           | |            | Nominal|          | |
           | |            +--------+          | |
           | |    (Scaled by Ratio)           | |
           | +--------------------------------+ |
           +------------------------------------+
           <------------- Size ---------------->
	 */
	
	
	public RespectAspectRatioView (Dimension size, Dimension nominal, ImageLibrary library)
	{
		super(size.width, size.height, library);
		fNominalSize = nominal;
		computeTransformation(size);
	}

	public RespectAspectRatioView (int w, int h) {
	    this(new Dimension(w, h), null, null);
	}
	
	@Override
	public void layout() {
		// The layout must receive the current ratio before the superclass lays out the controls.
		if (fLayout != null) {
			fLayout.setScreenRatio(fScaleRatio);
		}
		super.layout();
	}
	
	@Override
	public synchronized void paint(GraphicContext g) {
		if (pattern != null) {
			g.drawTiledImage(pattern, 0, 0, fSize.width,fSize.height);
		}
		// The clip is the nominal area, scaled and shifted, so content is limited to the centered
		// region. For example, ratio 1.0 with offsetX 100 and width 800 clips to x 100 through
		// 900.
		g.setDefaultClip((int) (fOffsetX * fScaleRatio), (int) (fOffsetY * fScaleRatio), 
				(int) (getLayoutSize().width * fScaleRatio), (int) (getLayoutSize().height * fScaleRatio));
		g.setClip(null);
		g.setScaleRatio(fScaleRatio);
		super.paint(g);
	}
	
	/**
	 * Uses the smaller of the two axis ratios so the whole nominal area fits, then centers the
	 * spare room on the other axis. Example: size 1000x600 with nominal 800x600 gives a horizontal
	 * ratio of 1.25 and a vertical ratio of 1.0. The ratio is then 1.0, offsetX is (1000-800)/2 =
	 * 100 and offsetY is 0.
	 */
	private void computeTransformation(Dimension size) {
		fSize = size;
		if (fNominalSize == null) {
			fScaleRatio = 1.0f;
			fOffsetX = fOffsetY = 0;
		} else {
			float scaleRatioH = ((float) size.width) / fNominalSize.width;
			float scaleRatioV = ((float) size.height) / fNominalSize.height;
			if (scaleRatioH > scaleRatioV) {
				fScaleRatio = scaleRatioV;
				fOffsetX = (int) ((size.width / fScaleRatio) - fNominalSize.width) / 2;
				fOffsetY = 0;
			} else {
				fScaleRatio = scaleRatioH;
				fOffsetX = 0;
				fOffsetY = (int) ((size.height / fScaleRatio) - fNominalSize.height) / 2;
			}
		}
	}
	
    @Override
	public float getScaleRatio() {
		if (fNominalSize == null) {
			return super.getScaleRatio();
		} else {
			return fScaleRatio;
		}

	}
    
    public Point getTopLeftOffset() {
		if (fNominalSize == null) {
			return super.getTopLeftOffset();
		} else {
			return new Point(fOffsetX,fOffsetY);
		}
    	
    }
    
    @Override
    public Dimension getLayoutSize() {
    	if (fNominalSize == null) {
    		return super.getLayoutSize();
    	} else {
    		return fNominalSize;
    	}
    }
	
	@Override
	public synchronized void reSize(Dimension d) {
		// The new ratio is computed first, so the superclass resize and the font rescale both see
		// it.
		computeTransformation(d);
		super.reSize(d);
		fFontCache.rescale(getScaleRatio());
	
	}
	
    public void openDialog(String dialogGroup){
    	// Raises the group to layer 8 and sets the modal layer to match. closeDialog undoes this
    	// by returning the group to layer 1 and resetting the modal layer.
    	setModalLayer(8);
    	changeGroupLayer(dialogGroup, 8);
    	setGroupVisible(dialogGroup,true);
    }
    
    public void closeDialog(String dialogGroup){
    	setGroupVisible(dialogGroup, false);
    	changeGroupLayer(dialogGroup, 1);
    	resetModalLayer();
    }

}
