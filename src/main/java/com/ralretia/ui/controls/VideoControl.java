package com.ralretia.ui.controls;

import com.ralretia.applet.Control;
import com.ralretia.applet.GraphicUtilities;
import com.ralretia.applet.View;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.jogl.JOGLGraphicContext;
import com.ralretia.util.UIProperties;
import com.ralretia.video.Theora;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * A VideoControl is a Control that renders a Theora video.
 */

public class VideoControl extends Control
{
	protected Theora fTheora;
	protected Rectangle fVideoRect;
	protected Rectangle fMaskRect;
	protected Pixmap fVideoMask;
    private HashMap<String, ByteArrayInputStream> fMovieMap = new HashMap<String, ByteArrayInputStream>();
   
    public VideoControl(View father, String name, UIProperties ui, UIProperties text)
    {
        super(father, name, ui, text);

    	// The mask is optional; its rectangle is read only when the image loads, so paint draws
    	// the mask only in that case.
    	fVideoMask = father.loadImage(ui.getProperty(name + ".mask"));
    	if (fVideoMask != null)
    		fMaskRect = GraphicUtilities.getRectangle(ui, name + ".mask.r");

    	fVideoRect = GraphicUtilities.getRectangle(ui, name + ".video.r");
    }
 
	/**
	 * Return the Type
	 */
	public  String getType()
	{
		return "VideoControl";
	}

    /**
     * Render
     * This method takes a GraphicContext interface to render the Widget in it
     */
    
    public synchronized void paint(GraphicContext gc)
    {
    	if (fVisible && fTheora != null)
    	{
			// Rendering needs a JOGL context; any other GraphicContext fails on this cast.
			JOGLGraphicContext glgc = (JOGLGraphicContext)gc;
			
    		boolean shouldContinue = fTheora.renderFrame(glgc);
    		
    		// When the player reports the end, the control hides itself and drops the player, so
    		// paint does nothing more until setMovie is called again.
    		if (!shouldContinue)
    		{
    			fTheora.stop();
    			fVisible = false;
    			fTheora = null;
    		}
    		else if (fVideoMask != null)
    		{
            	gc.drawImage(fVideoMask, fMaskRect.x, fMaskRect.y, null);
    		}

    	}
    }
    
   /**
    * Cleanup
    */
    public void release()
    {
    	if (fTheora != null)
    	{
    		fTheora.stop();
    		fTheora = null;
    	}
		fMovieMap.clear();
    	super.release();
    }

    /**
     * Mouse Down
     * This method is called if the mouse is above the Widget and clicked
     * return value = true if consumed
     */    
    public boolean mousePressed(MouseEvent e)
    {
    	return false; 
    }

	    /**
	     * Loads the movie file (cached in memory per path) and starts a new Theora player on it.
	     */
	    public synchronized void setMovie(String path)
	    {
	    	ByteArrayInputStream in = fMovieMap.get(path);
	    	if (in == null)
	    	{
				try
				{
		    		FileInputStream infile = new FileInputStream(path);
		    		// The buffer is sized from available(), which for a file stream is taken as
		    		// the full length.
		    		byte[] bytes = new byte[infile.available()];
		    		int len = bytes.length;
		    		int off = 0;
		    		while (len > 0)
		    		{
		    			// Reads in chunks of at most 4096 bytes until the buffer is full.
		    			int nbread = infile.read(bytes, off, Math.min(4096, len));
		    			len -= nbread;
		    			off+= nbread;
		    		}
		    		in = new ByteArrayInputStream(bytes);
		    		fMovieMap.put(path, in);
		    		
					infile.close();
				}
				catch (IOException ioe)
				{
				}
	    	}
	    	else
	    	{
	    		// A cached stream is rewound to the start so the movie replays from the beginning.
	    		if (fTheora != null)
	    		{
	    			fTheora.stop();
	    			fTheora = null;
	    		}
	    		in.reset();
	    	}
	    	
	    	if (in != null)
			{
	    		// If reading failed, in stays null and no new player starts, so the previous
	    		// fTheora remains.
	    		if (fTheora != null)
	    			fTheora.stop();
	    		fTheora = new Theora(in, fVideoRect.x, fVideoRect.y, fVideoRect.width, fVideoRect.height);
			}
	    	
		}
		
		public synchronized void togglePause()
		{
			// These pause methods do nothing unless a movie has been set and is still playing.
			if (fTheora != null)
				fTheora.setPause(!fTheora.isPaused());
		}
	
		public synchronized void setPause(boolean pause)
		{
			if (fTheora != null)
				fTheora.setPause(pause);
		}

		public synchronized boolean getPause()
		{
			return fTheora != null && fTheora.isPaused();
		}
}
