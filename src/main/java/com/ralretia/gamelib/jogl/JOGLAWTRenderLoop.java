/*
 * Render loop for JOGL on AWT that gives the base loop a frame-rate syncer, the AWT glyph font
 * factory and the shared sound engine. It also keeps exceptions inside the GL display callback by
 * logging them.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.AbstractSoundEngine;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.GameFrameListener;
import com.ralretia.gamelib.InputEngine;

import java.util.List;

import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JOGLAWTRenderLoop extends AbstractRenderLoop
{
    private static final Logger log = LoggerFactory.getLogger(JOGLAWTRenderLoop.class);

    /**
     * Only the InputEngine is needed to create a JOGLAWTRenderLoop as
     * the sound engine is retrieved from its class singleton
     */
    public JOGLAWTRenderLoop(JOGLConfiguration config, int frameRate, Dimension size, GameFrameListener listener,
           RenderLoopInitializer initializer, List<RenderLoopTicker> preRender, List<RenderLoopTicker> render, List<RenderLoopTicker> postRender,
           InputEngine inputEngine)
    {
       super(new FrameSyncer(frameRate), size, listener, new JOGLAWTFontFactory(), initializer, preRender, render, postRender, inputEngine, AbstractSoundEngine.getInstance());
       setConfig(config);
    }
    
    public void display(GLAutoDrawable drawable)
    {
       try
       {
          // Any exception from a frame is logged and swallowed so it does not propagate out of
          // display; GLException is caught first only to log a distinct message.
          super.display(drawable);
       }
       catch(GLException gle)
       {
          log.error("Fatal GL Exception during GL rendering", gle);
       }
       catch(Exception e)
       {
          log.error("Fatal Exception during GL rendering", e);
       }
    }

}
