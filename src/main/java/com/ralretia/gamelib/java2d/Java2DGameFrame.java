/*
 * Shows the game in a JFrame on the default screen device, drawn by a dedicated thread rather than
 * by AWT repaints. Size, frame rate and the fullscreen flag, held by the superclass, must be set
 * before startRendering. That method picks fullscreen or windowed mode, attaches an input engine
 * to the frame or to a canvas, creates a two-buffer strategy, calls the listener's initialise and
 * starts the render thread. The thread runs gameLoop: each pass drains input, paints the view and
 * animations into the back buffer, shows it, advances sound and sleeps, until stopRendering sets
 * fStopped.
 */
package com.ralretia.gamelib.java2d;

import com.ralretia.gamelib.AbstractGameFrame;
import com.ralretia.gamelib.AbstractSoundEngine;
import com.ralretia.gamelib.AnimationEngine;
import com.ralretia.gamelib.awt.ApplicationInputEngine;
import com.ralretia.gamelib.awt.InputEngine;
import com.ralretia.util.Log;
import com.ralretia.views.SleepTimer;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.event.WindowStateListener;
import java.awt.image.BufferStrategy;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Java2DGameFrame
      extends AbstractGameFrame {

   private JFrame fFrame;

   private Graphics2D g;

   private BufferStrategy fBufferStrategy;

   private GraphicsConfiguration fGraphicsConfiguration;
   private GraphicsEnvironment fGraphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
   private GraphicsDevice fGraphics = fGraphicsEnvironment.getDefaultScreenDevice();

   private Canvas fRenderCanvas;

   private InputEngine fInputEngine;

   private Java2DPixmapLoader fPixmapLoader;

   /** Set by stopRendering: the game loop ends. */
   private volatile boolean fStopped;

   public Java2DGameFrame() {
      fGraphicsConfiguration = fGraphics.getDefaultConfiguration();

      // Create the frame
      fFrame = new JFrame(this.fGraphicsConfiguration);
   }

   public void setTitle(String title) {
      fFrame.setTitle(title);
   }

   @Override
   public boolean getHardwareAcceleration() {
      return false;
   }

   public void startRendering() {
      // Fullscreen is abandoned when no display mode is found or the device cannot do exclusive
      // fullscreen, so every later branch reads the final decision from fFullscreen.
      DisplayMode dm = bestmode(fGraphics, fSize.width, fSize.height, getPreferableMode());
      if (dm == null || !fGraphics.isFullScreenSupported()) {
         fFullscreen = false;
      }

      JPanel panel = (JPanel) fFrame.getContentPane();
      panel.setPreferredSize(new Dimension(fSize.width, fSize.height));
      // A null layout lets the canvas keep the exact bounds set below, and pack then sizes the
      // frame from this preferred size.
      panel.setLayout(null);

      if (fFullscreen) {
         // setUndecorated must come before the frame is shown, because AWT refuses it on a
         // displayable frame.
         fFrame.setUndecorated(true);
         fGraphics.setFullScreenWindow(fFrame);
         try {
            fGraphics.setDisplayMode(dm);
         } catch (RuntimeException e) {
            // A display mode the device rejects gives the full-screen window back: windowed.
            fGraphics.setFullScreenWindow(null);
            fFullscreen = false;
         }
      }
      if (fFullscreen) {
         fInputEngine = new ApplicationInputEngine(fFrame, this);
      } else {
         // In windowed mode drawing and input go to a canvas that ignores repaints, since the
         // render thread paints it directly.
         fRenderCanvas = new Canvas();
         fRenderCanvas.setBounds(0, 0, fSize.width, fSize.height);
         fRenderCanvas.setIgnoreRepaint(true);
         panel.add(fRenderCanvas);
         fInputEngine = new ApplicationInputEngine(fRenderCanvas, this);
      }

      fFrame.setIgnoreRepaint(true);
      fFrame.pack();
      fFrame.setResizable(false);
      fFrame.setVisible(true);

      // Create a window listener to respond to events.
      fFrame.addWindowListener(new WindowAdapter() {

         @Override
         public void windowClosing(WindowEvent e) {
            // Closing the window is handed to the game listener when one is set; otherwise the
            // process exits at once.
            if (fGameFrameListener != null) {
               fGameFrameListener.windowClosed();
            } else {
               System.exit(0);
            }
         }
      });

      fPixmapLoader = new Java2DPixmapLoader(fGraphicsConfiguration);

      if (!fFullscreen) {
         // A buffer strategy can only be created on a displayable component, so this comes after
         // setVisible; two buffers give one back buffer to draw into and one shown.
         fRenderCanvas.requestFocus();
         fRenderCanvas.createBufferStrategy(2);
         fBufferStrategy = fRenderCanvas.getBufferStrategy();
      } else {
         fFrame.requestFocus();
         fFrame.createBufferStrategy(2);
         fBufferStrategy = fFrame.getBufferStrategy();
      }

      // initialise runs after the buffer strategy and pixmap loader exist but before the render
      // thread starts, so it can load images before the first frame is drawn.
      if (fGameFrameListener != null) {
         fGameFrameListener.initialise();
      }

      // Now start the render thread
      Thread t = new Thread() {

         @Override
         public void run() {
            gameLoop();
         }
      };
      t.start();
   }

   Graphics2D getDrawGraphics() {
      return g;
   }

   Java2DPixmapLoader getPixmapLoader() {
      return fPixmapLoader;
   }

   public Component getPrimaryContainer() {
      // Windowed mode draws on the canvas and fullscreen on the frame itself; before
      // startRendering this is always the frame.
      return fRenderCanvas == null ? fFrame : fRenderCanvas;
   }

   public void waitInit() {
   }

   /** The view is sized to the drawing area, as on the JOGL frame, so it fills the window. */
   public synchronized void setView(com.ralretia.applet.View v) {
      // The view is sized to the current drawing area at the moment it is set.
      super.setView(v);
      if (v != null && getPrimaryContainer() != null) {
         v.reSize(getPrimaryContainer().getSize());
      }
   }

   public boolean isFullscreen() {
      return fFullscreen;
   }

   public void minimize() {
   }

   public void unminimize() {
   }

   public void fullscreen() {
   }

   public void window() {
   }

   public void toggleMinimize() {
   }

   public void stopRendering() {
      fStopped = true;
   }

   private void gameLoop() {
      Log.logDebug("entering game loop");
      // Set up sleep timer
      int delay = fFrameRate > 0 ? (1000 / fFrameRate) : 100;
      SleepTimer timer = new SleepTimer();
      timer.setDelay(delay);
      timer.setAutoCorrection(true, fFrameRate);
      timer.startTimer();

      System.currentTimeMillis();
      // The outer loop restarts rendering after any exception, so an error is logged and the loop
      // keeps running until stopRendering.
      while (!fStopped) {
         try {
            while (!fStopped) {
               // Render single frame, not showing it if the drawing buffer was lost
               if (getView() != null) {
                  // Queued input is drained on this thread just before each paint, so the view
                  // sees input only between frames.
                  fInputEngine.drain();
                  // Get us a graphic object to draw on to the buffer
                  Java2DGraphicContext g = new Java2DGraphicContext(fBufferStrategy.getDrawGraphics());
                  try {
                     getView().paint(g);
                     AnimationEngine.getInstance().renderAnimationFrame(g, getView());
                     // When the back buffer lost its contents during drawing, the frame is not
                     // shown, and the next pass redraws it.
                     if (!fBufferStrategy.contentsLost()) {
                        fBufferStrategy.show();
                     }
                  } catch (Exception e) {
                     Log.logDebug(e);
                  } finally {
                     // The graphics object is released every frame, even when painting threw,
                     // because a new one is fetched on each pass.
                     g.dispose();
                  }
               }
               // Sound advances on every pass whether or not a view is set, so audio ticks follow
               // the loop rate.
               AbstractSoundEngine.getInstance().renderSoundFrame();
               AbstractSoundEngine.getInstance().tick();
               // Let the OS have a little time...
               timer.waitExpiration();
            }
         } catch (Exception e) {
            Log.logDebug(e);
         }
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * com.ralretia.gamelib.AbstractGameFrame#addWindowListener(java.awt.event
    * .WindowListener)
    */
   @Override
   public void addWindowListener(WindowListener listener) {
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * com.ralretia.gamelib.AbstractGameFrame#addWindowStateListener(java.
    * awt.event.WindowStateListener)
    */
   @Override
   public void addWindowStateListener(WindowStateListener listener) {
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * com.ralretia.gamelib.AbstractGameFrame#removeWindowListener(java.awt
    * .event.WindowListener)
    */
   @Override
   public void removeWindowListener(WindowListener listener) {
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * com.ralretia.gamelib.AbstractGameFrame#removeWindowStateListener(java
    * .awt.event.WindowStateListener)
    */
   @Override
   public void removeWindowStateListener(WindowStateListener listener) {
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * com.ralretia.gamelib.AbstractGameFrame#getGraphicsDevice()
    */
   @Override
   protected
   GraphicsDevice getGraphicsDevice() {
      return fGraphics;
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * com.ralretia.gamelib.AbstractGameFrame#canSwitchOnTheFly()
    */
   @Override
   public boolean canSwitchOnTheFly() {
      // Reports that modes cannot be switched while running; changeDisplayMode below does nothing.
      return false;
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.ralretia.gamelib.AbstractGameFrame#changeDisplayMode(java.awt.DisplayMode)
    */
   @Override
   public void changeDisplayMode(DisplayMode newMode) {
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.ralretia.gamelib.AbstractGameFrame#setIcons(java.util.List)
    */
   @Override
   public void setIcons(List<? extends Image> icons) {

      // Only the first icon is used, and an empty list throws IndexOutOfBoundsException.
      fFrame.setIconImage(icons.get(0));
   }
}
