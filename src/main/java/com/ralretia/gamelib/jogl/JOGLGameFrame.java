/*
 * Runs a game window on the default screen that draws through a JOGL GLCanvas driven by an
 * Animator, and can take the whole screen with a chosen display mode. startRendering must run
 * first: it builds the canvas, an optional 1x1 offscreen drawable whose GL context the canvas
 * shares, and a JOGLAWTRenderLoop. The loop's initializer creates the pixmap realizer queue and
 * loader with the live GL context, then wakes callers blocked in waitInit. On each frame the
 * pre-render ticker realizes queued pixmaps and flushes the loader. When the shared context
 * exists, window() and fullscreen() rebuild the frame and canvas but keep the render loop. runExit
 * stops the animator, restores the desktop mode and dock, and releases the window and shared
 * context.
 */
package com.ralretia.gamelib.jogl;

import com.ralretia.gamelib.AbstractGameFrame;
import com.ralretia.gamelib.GraphicToolkit;
import com.ralretia.gamelib.Platform;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.awt.ApplicationInputEngine;
import com.ralretia.gamelib.awt.InputEngine;
import com.ralretia.util.Log;
import com.ralretia.applet.View;
import com.jogamp.newt.opengl.GLWindow;
import com.jogamp.opengl.util.Animator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.DisplayMode;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.event.WindowStateListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import javax.media.nativewindow.CapabilitiesImmutable;
import javax.media.opengl.DefaultGLCapabilitiesChooser;
import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLCapabilitiesChooser;
import javax.media.opengl.GLDrawableFactory;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLException;
import javax.media.opengl.GLOffscreenAutoDrawable;
import javax.media.opengl.GLProfile;
import javax.media.opengl.awt.AWTGLAutoDrawable;
import javax.media.opengl.awt.GLCanvas;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JOGLGameFrame extends AbstractGameFrame implements HierarchyBoundsListener {

	private static Logger log = LoggerFactory.getLogger(JOGLGameFrame.class);

	private GraphicsConfiguration fGraphicsConfiguration;
	private GraphicsEnvironment fGraphicsEnvironment;
	private GraphicsDevice fGraphics;
	private InputEngine fInputEngine;
	/**
	 * Desktop mode saved before any switch, so that minimize, window() and runExit can restore it.
	 */
	private DisplayMode fOldDisplayMode;
	/**
	 * Mode picked for the requested size, or null when bestmode found none; a null value keeps
	 * every full-screen path off.
	 */
	private DisplayMode fDisplayMode;

	/**
	 * Set under the frame's monitor by the render-loop initializer; waitInit waits on it.
	 */
	private boolean fInited;

	/**
	 * Written by HardwareAccelerationChooser when the canvas picks its capabilities.
	 */
	private boolean fHardwareAcceleration = true;
	/**
	 * Set by unminimize in full screen and cleared by FullscreenWorkaround.display after it has
	 * reapplied the frame bounds.
	 */
	private boolean fUnminimized;

	private boolean fDockHidden;
	/**
	 * Replaced by resetFrame, so any reference held elsewhere may point to a disposed frame after
	 * a mode switch.
	 */
	private Frame fFrame;
	private GLCanvas fCanvas;
	private JOGLPixmapLoader fPixmapLoader;
	private Animator fAnimator;
	private String fTitle;

	protected boolean fTrace = false;
	
	private JOGLPixmapRealizerQueue fPixmapRealizer;
	/**
	 * Null when context sharing is off or creation failed; while null, window() and fullscreen()
	 * do nothing and canSwitchOnTheFly returns false.
	 */
	private GLOffscreenAutoDrawable pbufferSharingContext;
	/**
	 * Stays -1 until the render-loop initializer reads the GL limit.
	 */
	private int fMaxTextureSize = -1;

    private GLProfile                 glProfile;

	private JOGLAWTRenderLoop renderLoop;

	private JOGLConfiguration joglConfig;

	/**
	 * The frame is bound to the default screen's configuration, the same device later used for
	 * full screen and display-mode changes.
	 */
	public JOGLGameFrame() {
		this.fGraphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
		this.fGraphics = this.fGraphicsEnvironment.getDefaultScreenDevice();
		this.fGraphicsConfiguration = this.fGraphics.getDefaultConfiguration();
		this.fFrame = new Frame(this.fGraphicsConfiguration);
	}

	public JOGLPixmapLoader getPixmapLoader() {
		return fPixmapLoader;
	}

	/**
	 * The title is also kept in fTitle so resetFrame can apply it to the replacement frame.
	 */
	public void setTitle(String title) {
		fTitle = title;
		getContainer().setTitle(title);
	}

	/**
	 * Null until startRendering has built the canvas.
	 */
	public Component getPrimaryContainer() {
		return fCanvas;
	}

	public boolean getHardwareAcceleration() {
		return fHardwareAcceleration;
	}

	/**
	 * Sets up display mode, window, GL canvas, render loop and animator, in that order, and
	 * returns once the animator has started; GL initialization itself happens later, on the
	 * animator's thread.
	 */
	public void startRendering() {
		joglConfig = new JOGLConfiguration(getConfig());
		fOldDisplayMode = this.fGraphics.getDisplayMode();

		// fSize is the requested size here; a successful full-screen switch below overwrites it
		// with the mode's size.
		fDisplayMode = bestmode(this.fGraphics, fSize.width, fSize.height, getPreferableMode());

		if ((fDisplayMode == null) || (!this.fGraphics.isFullScreenSupported())) {
			log.info("No display mode, running windowed...");
			fFullscreen = false;
		} else {
			if (fDisplayMode != null) {
				log.info("Selected Display Mode: " + modeToString(fDisplayMode) + " for size " +
								fSize.width + " x " +
								fSize.height);
			}

		}

		// The dock is hidden only for full screen on macOS, and fDockHidden records it so the dock
		// can be restored later.
		if ((Platform.isMacOSX()) && (fFullscreen)) {
			hideDock();
			fDockHidden = true;
		}

		// AWT only allows setUndecorated while the frame is not yet displayable, so this must come
		// before pack and setVisible.
		if ((fFullscreen) && (fDisplayMode != null)) {
			getContainer().setUndecorated(true);
		}

		// The empty branch covers every windowed case; only when full screen is requested,
		// supported and a mode exists does the else branch take over the device.
		if ((!fFullscreen) || (!this.fGraphics.isFullScreenSupported()) || (fDisplayMode == null)) {
		} else {
			this.fGraphics.setFullScreenWindow(getContainer());
			// If the device takes the window but cannot change mode, the window is released and
			// falls back to a plain window at the requested size.
			if (!this.fGraphics.isDisplayChangeSupported()) {
				this.fGraphics.setFullScreenWindow(null);
				getContainer().setSize(fSize.width, fSize.height);
				Log.logDebug(
						"NOTE: was not able to change display mode; full-screen disabled");
				fFullscreen = false;
			} else {
				try {
					this.fGraphics.setDisplayMode(fDisplayMode);
					Log.logDebug("Resolution changed to " + JOGLGameFrame.modeToString(fDisplayMode));
					Log.logDebug("Real Resolution from OS " + JOGLGameFrame.modeToString(this.fGraphics.getDisplayMode()));
					fFullscreen = true;
					// From here on fSize matches the real screen mode, e.g. 1280x720, not the size
					// that was asked for.
					fSize = new com.ralretia.gamelib.Dimension(fDisplayMode.getWidth(), fDisplayMode.getHeight());
				} catch (RuntimeException | Error e) {
					this.fGraphics.setFullScreenWindow(null);
					getContainer().setSize(fSize.width, fSize.height);
					Log.logDebug("NOTE: error when changing display mode; full-screen disabled");
					fFullscreen = false;
				}
			}
		}

		if (fDisplayMode != null) {
			DisplayMode bMode = this.fGraphics.getDisplayMode();
			// Subtraction binds tighter than >>, so this centers the frame: a 1920x1080 desktop
			// and a 1280x720 mode give (320, 180).
			getContainer().setBounds(bMode.getWidth() - fDisplayMode.getWidth() >> 1, bMode.getHeight() - fDisplayMode.getHeight() >> 1, fDisplayMode.getWidth(), fDisplayMode.getHeight());
		}

		try {
			// The profile is kept in glProfile so resetFrame builds its new canvas with the same
			// profile.
			if (joglConfig.isUseGLSL()) {
				glProfile 					= GLProfile.get(GLProfile.GL2ES2);
			} else {
				glProfile 					= GLProfile.get(GLProfile.GL2);
			}
			
			GLCapabilities caps = new GLCapabilities(glProfile);
			
			// A hidden 1x1 offscreen drawable holds a GL context that outlives any canvas, so
			// textures stay valid when resetFrame swaps canvases.
			if (joglConfig.isUseSharedContext()) {
				// Single buffering applies only to the offscreen drawable; the same caps object is
				// switched back to double buffering before the canvas is built.
				caps.setDoubleBuffered(false);
				try {
					GLDrawableFactory drawbleFactory = GLDrawableFactory.getDesktopFactory();
					pbufferSharingContext = drawbleFactory.createOffscreenAutoDrawable(
			        		drawbleFactory.getDefaultDevice(),
			        		caps,
			        		new DefaultGLCapabilitiesChooser(),
			        		1,
			        		1);

					pbufferSharingContext.addGLEventListener(new GLEventListener() {
						public void init(GLAutoDrawable drawable) {
						}

						public void display(GLAutoDrawable drawable) {
						}

						public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
						}

						public void dispose(GLAutoDrawable drawable) {
						}

					});
					// One display() call makes the offscreen drawable create its context, which
					// the canvas needs before it can share it.
					pbufferSharingContext.display();
				}
				catch (GLException gle)
				{
					log.error("impossible to create shareable OpenGL context",gle);
					// On failure the game still runs, only without sharing, so on-the-fly
					// switching between window and full screen is unavailable.
					pbufferSharingContext = null;
				}
			} else {
				log.warn("OpenGL shared context are disabled - enable with opengl.shared_context=true in config");
			}
			
			GLCapabilitiesChooser hard = new HardwareAccelerationChooser();
			caps.setDoubleBuffered(true);

			fCanvas = new GLCanvas(caps, hard, null);
			if (pbufferSharingContext != null) {
				fCanvas.setSharedAutoDrawable(pbufferSharingContext);
			}
			
			fInputEngine = new ApplicationInputEngine(fCanvas,this);
			
			// One empty list fills both remaining ticker slots of the render loop.
			List<RenderLoopTicker> empty = Collections.emptyList();
			// This ticker reads fPixmapRealizer and fPixmapLoader, which are only assigned by the
			// initializer below.
			RenderLoopTicker preRenderTicker = new RenderLoopTicker() {
					@Override
					public void tick(GL gl, JOGLTextureCapabilities caps) {
						fPixmapRealizer.realize(gl,caps);
						fPixmapLoader.flushPixmaps(gl);
					}
			};
			
			List<RenderLoopTicker> preRender = Collections.singletonList(preRenderTicker);

			RenderLoopInitializer init = new RenderLoopInitializer() {
				
				@Override
				public void run(GL gl, JOGLTextureCapabilities caps) {
					// Runs under the frame's monitor so that notifyAll pairs with the wait in
					// waitInit.
					synchronized (JOGLGameFrame.this) {
						// The maximum size is stored first because getScreenWidth, used a few
						// lines below, takes the minimum of the screen width and this value.
						setMaxTextureSize(caps.getMaxSize());
						
						fPixmapRealizer = new JOGLPixmapRealizerQueue(new JOGLRealizer() {
							@Override
							public void realize(GL gl, JOGLTextureCapabilities caps, JOGLPixmap pixmap) {
								GraphicToolkit.realize(pixmap);
							}			
						});
						
						fPixmapLoader = new JOGLPixmapLoader(gl,caps,fPixmapRealizer);
						
						if (AbstractGameFrame.getMaxLoadedBackground() > 0) {
							// For example, a 1920-pixel screen with a 1280-pixel maximum
							// background gives a ratio of 1.5; a maximum of zero or less leaves
							// the loader's ratio unchanged.
							fPixmapLoader.setTextureRatio((double) getScreenWidth()/AbstractGameFrame.getMaxLoadedBackground());
						}
						
						fInited = true;
						JOGLGameFrame.this.notifyAll();
					}	
				}
			};

			// The render loop gets the same fSize that full screen may have just replaced, plus
			// the initializer and the pre-render ticker.
			renderLoop = new JOGLAWTRenderLoop(joglConfig, fFrameRate, fSize, fGameFrameListener, init, preRender, empty, empty,
					fInputEngine);
			renderLoop.setFrame(this);
			
			fCanvas.addGLEventListener(renderLoop);

			// The workaround is only added when full screen really took effect, because
			// fFullscreen may have been cleared above.
			if (fFullscreen && fDisplayMode != null)
				fCanvas.addGLEventListener(new FullscreenWorkaround(fSize.width, fSize.height));

			fCanvas.setFocusable(true);

			// The Animator drives all drawing, so AWT repaint requests for the frame are not
			// needed.
			getContainer().setIgnoreRepaint(true);

			Log.logDebug("default caps: " + caps);

			// Only window closing, which notifies the game listener, and deiconify, which restores
			// full screen through unminimize, do anything here.
			WindowAdapter adapt = new WindowAdapter() {
				public void windowActivated(WindowEvent e) { }


				public void windowDeactivated(WindowEvent e) { }


				public void windowGainedFocus(WindowEvent arg0) { }

				public void windowLostFocus(WindowEvent arg0) { }

				public void windowIconified(WindowEvent e) { }

				public void windowClosing(WindowEvent e) {
					if (fGameFrameListener != null) {
						fGameFrameListener.windowClosed();
					}
				}

				public void windowDeiconified(WindowEvent e) {
					unminimize();
				}
			};

			Log.logDebug("Adding layout");
			getContainer().setResizable(true);

			getContainer().setLayout(new BorderLayout());

			fCanvas.setSize(fSize.width, fSize.height);
			// The animator is created here but only started at the end, after the frame is shown,
			// so the GL drawable has a visible surface.
			fAnimator = new Animator(fCanvas);
			getContainer().add(fCanvas, BorderLayout.CENTER);
			getContainer().addWindowListener(adapt);
			getContainer().addWindowStateListener(adapt);
			getContainer().addWindowFocusListener(adapt);
			fCanvas.addHierarchyBoundsListener(this);

			Log.logDebug("Window pack");
			getContainer().pack();

			Log.logDebug("Window show");
			getContainer().setVisible(true);

			// Only windowed frames are centered; a full-screen frame already got its bounds above.
			if (!fFullscreen) {
				Log.logDebug("Leaving fullscreen mode: centering window");
				java.awt.Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
				JOGLGameFrame.center(getContainer(), new com.ralretia.gamelib.Dimension(size.width, size.height));
			}

			fAnimator.start();
		} catch (Throwable e3) {
			throw e3;
		}
	}

	/**
	 * Blocks until the render-loop initializer has run; the loop guards against spurious wakeups,
	 * and an interrupt only resumes the wait.
	 */
	public synchronized void waitInit() {
		while (!fInited)
			try {
				this.wait();
			} catch (InterruptedException e) {

			}
	}

	/**
	 * The shutdown runs on its own thread: it stops the animator, restores the display mode on the
	 * event thread, shows the dock again, disposes the frame and destroys the shared context.
	 */
	public void runExit() {

		Thread t = new Thread(new Runnable() {
			public void run() {
				fAnimator.stop();

				try {
					EventQueue.invokeAndWait(new Runnable() {
						public void run() {
							log.debug("in Swing thread destroying");
							if (fFullscreen) {
								try {
									// Each restore step has its own catch, so a failed mode change
									// still lets the window leave full screen.
									fGraphics.setDisplayMode(fOldDisplayMode);
								} catch (Exception e1) {
								}

								try {
									fGraphics.setFullScreenWindow(null);
								} catch (Exception e2) {
								}

								fFullscreen = false;
							}

							log.debug("in Swing thread destroying - DONE");
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}

				if (fDockHidden) {
					fDockHidden = false;
					unhideDock();
				}

				log.debug("closing window");
				getContainer().dispose();
				
				if (hasSharedContext()) {
					try {
						log.debug("destroying shared GL context");
						pbufferSharingContext.destroy();
						log.debug("destroying shared GL context - DONE");
					} catch (Throwable t) {
						// ignore
					}
				}
			}
		});

		t.start();
		try {
			// Joining on the event dispatch thread would deadlock, because the worker's
			// invokeAndWait needs that same thread.
			if (!SwingUtilities.isEventDispatchThread()) {
				t.join();
			}
		} catch (InterruptedException e) {
			log.error("Exception caught", e);
		}
	}

	public boolean isFullscreen() {
		return fFullscreen;
	}

	/**
	 * In full screen the desktop mode and dock are restored first, so the iconified game does not
	 * leave the screen at the game's resolution.
	 */
	public void minimize() {
		Log.logDebug("MINIMIZE...");
		if (fFullscreen) {
			this.fGraphics.setDisplayMode(fOldDisplayMode);
			this.fGraphics.setFullScreenWindow(null);
			Log.logDebug("MINIMIZE... old resolution restored");
			if (fDockHidden) {
				fDockHidden = false;
				unhideDock();
			}
		}

		getContainer().setExtendedState(Frame.ICONIFIED);

		Log.logDebug("MINIMIZE... window iconified");
	}

	/**
	 * Restores full screen, dock hiding and the game mode, and sets fUnminimized so that the next
	 * frame reapplies the frame bounds.
	 */
	public void unminimize() {
		Log.logDebug("UNMINIMIZE...");

		getContainer().setExtendedState(Frame.NORMAL);
		if (fFullscreen) {
			if (!fDockHidden) {
				fDockHidden = true;
				hideDock();
			}
			this.fGraphics.setFullScreenWindow(getContainer());
			this.fGraphics.setDisplayMode(fDisplayMode);
			Log.logDebug("UNMINIMIZE... resolution changed, fullscreen activated");
			fUnminimized = true;
		}

		Log.logDebug("UNMINIMIZE... window restored");
	}

	/**
	 * Chooses by fUnminimized, which unminimize sets only in full screen and
	 * FullscreenWorkaround.display clears again on the next frame.
	 */
	public void toggleMinimize() {
		if (fUnminimized)
			minimize();
		else
			unminimize();
	}

	/**
	 * Does nothing without a shared context or outside full screen; otherwise it restores the
	 * desktop and rebuilds the frame as a window.
	 */
	public void window() {
		if (hasSharedContext() && fFullscreen) {
			log.info("switching fullscren to window, old display mode is {}", modeToString(fOldDisplayMode));
			this.fGraphics.setDisplayMode(fOldDisplayMode);
			this.fGraphics.setFullScreenWindow(null);

			if (fDockHidden) {
				fDockHidden = false;
				unhideDock();
			}

			resetFrame(false);
			fFullscreen = false;
		}
	}

	private boolean hasSharedContext() {
		return pbufferSharingContext != null;
	}

	/**
	 * Needs a shared context and a chosen display mode; it hides the dock and rebuilds the frame
	 * in full screen.
	 */
	public void fullscreen() {
		if (hasSharedContext() && !fFullscreen && fDisplayMode != null) {
			log.info("switching window to full, display mode is {}", modeToString(fDisplayMode));

			if (!fDockHidden) {
				fDockHidden = true;
				hideDock();
			}

			resetFrame(true);
			fFullscreen = true;
		}
	}

	@Override
	public void changeDisplayMode(DisplayMode newMode) {
		if (fFullscreen) {
			this.fGraphics.setDisplayMode(newMode);
		}
	}

	/**
	 * Builds a new canvas that shares the offscreen drawable's context, so the loaded textures
	 * survive; the render loop moves from the old canvas to the new one and gets a new input
	 * engine. Callers check for a shared context first, since pbufferSharingContext is used
	 * without a null check.
	 */
	private synchronized void resetFrame(boolean fullscreen) {
		fAnimator.stop();

		fCanvas.removeGLEventListener(renderLoop);

		GLCapabilities caps = new GLCapabilities(getGLProfile());

		GLCapabilitiesChooser hard = new HardwareAccelerationChooser();

		GLCanvas newCanvas = new GLCanvas(caps, hard, null);
		newCanvas.setSharedAutoDrawable(pbufferSharingContext);
		log.debug("NEW DRAWABLE {}",newCanvas);

		fFrame.remove(fCanvas);
		fFrame.dispose();

		fCanvas = newCanvas;
		fFrame = new Frame(fGraphicsConfiguration);
		fFrame.setTitle(fTitle);
		if (fullscreen) {
			fFrame.setUndecorated(true);
			fSize = new com.ralretia.gamelib.Dimension(fDisplayMode.getWidth(), fDisplayMode.getHeight());
		}
		else {
			// Every return to window mode uses 1024x768, whatever size the window had at startup.
			fSize = new com.ralretia.gamelib.Dimension(1024,768);
		}
		
		fCanvas.addGLEventListener(renderLoop);

		if (fFullscreen)
			fCanvas.addGLEventListener(new FullscreenWorkaround(fSize.width, fSize.height));

		fCanvas.setSize(fSize.width, fSize.height);
		fAnimator = new Animator(fCanvas);
		
		fInputEngine = new ApplicationInputEngine(fCanvas,this);
		renderLoop.setInputEngine(fInputEngine);
		fCanvas.addHierarchyBoundsListener(this);
		
		fFrame.setLayout(new BorderLayout());
		fFrame.add(fCanvas);
		fFrame.pack();
		
		// Both the current and the previous view are told the new size, so either one lays out
		// correctly after the switch.
		if (fView != null) {
			fView.containerSizeChanged(fSize.width, fSize.height);
		}
		
		if (fOldView != null) {
			fOldView.containerSizeChanged(fSize.width, fSize.height);
		}

		// In full screen the frame takes the device before it is shown, and the mode is set after
		// that, so the bounds below match the new screen size.
		if (fullscreen) {
			this.fGraphics.setFullScreenWindow(fFrame);
			fFrame.setVisible(true);
			this.fGraphics.setDisplayMode(fDisplayMode);
			fFrame.setBounds(0, 0, fDisplayMode.getWidth(), fDisplayMode.getHeight());
		} else {
			fFrame.setVisible(true);
			java.awt.Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			JOGLGameFrame.center(fFrame, new com.ralretia.gamelib.Dimension(screenSize.width, screenSize.height));
		}

		// The old frame's listeners went with the disposed frame, so the same handlers are
		// attached again to the new one.
		WindowAdapter adapt = new WindowAdapter() {
			public void windowActivated(WindowEvent e) { }


			public void windowDeactivated(WindowEvent e) { }


			public void windowGainedFocus(WindowEvent arg0) { }

			public void windowLostFocus(WindowEvent arg0) { }

			public void windowIconified(WindowEvent e) { }

			public void windowClosing(WindowEvent e) {
				if (fGameFrameListener != null) {
					fGameFrameListener.windowClosed();
				}
			}

			public void windowDeiconified(WindowEvent e) {
				unminimize();
			}
		};

		fFrame.addWindowListener(adapt);
		fFrame.addWindowStateListener(adapt);
		fFrame.addWindowFocusListener(adapt);
		
		fAnimator.start();
	}

	private GLProfile getGLProfile() {
		return glProfile;
	}


	public void stopRendering() {
		runExit();
	}

	/**
	 * Sets fHardwareAcceleration to false when no offered configuration is hardware accelerated,
	 * or when the default chooser's pick is not one of those that are.
	 */
	private class HardwareAccelerationChooser extends DefaultGLCapabilitiesChooser {
		@Override
		public int chooseCapabilities(CapabilitiesImmutable desired, List<? extends CapabilitiesImmutable> available,
				int windowSystemRecommendedChoice) {
			Log.logDebug("Looking for desired: " + desired);
			boolean anyHardAcc = false;
			for (final CapabilitiesImmutable capabilities : available) {
				GLCapabilities caps = (GLCapabilities)capabilities;
				// Null entries in the list are skipped.
				if (caps != null && caps.getHardwareAccelerated()) {
					anyHardAcc = true;
					break;
				}
			}
			// Reset before each choice, so a canvas rebuilt by resetFrame reports its own result.
			fHardwareAcceleration = true;
			int selection = super.chooseCapabilities(desired, available, windowSystemRecommendedChoice);
			Log.logDebug("Display Selection: " + available.get(selection));

			if (anyHardAcc) {
				if (!((GLCapabilities)available.get(selection)).getHardwareAccelerated()) {
					fHardwareAcceleration = false;

					Log.logCritical(
							"WARNING: no hardware acceleration because the DefaultGLCapabilitiesChooser didn't supply it");
				}
			} else {
				Log.logCritical("WARNING: no hardware acceleration on any display");
				fHardwareAcceleration = false;
			}

			return selection;
		}
	}

	private void hideDock() {
		setDockVisible(false);
	}

	private void unhideDock() {
		setDockVisible(true);
	}

	/**
	 * Calls setMenuBarVisible on a Cocoa class through reflection; when the class or method is
	 * missing, the error is only logged at debug level and nothing changes.
	 */
	private void setDockVisible(boolean vis) {
		if (Platform.isMacOSX()) {
			String classname = "com.apple.cocoa.application.NSMenu";

			try {
				Class clazz = Class.forName(classname);
				System.out.println("class: " + clazz);
				Method setMenuVisible = clazz.getDeclaredMethod("setMenuBarVisible", new Class[] { Boolean.TYPE });
				System.out.println("setMenuVisible: " + setMenuVisible);
				try {
					setMenuVisible.invoke(null, new Object[] { new Boolean(vis) });
				} catch (IllegalAccessException e) {
					Log.logDebug(e);
				} catch (InvocationTargetException e) {
					Log.logDebug(e);
				}
			} catch (ClassNotFoundException cnfe) {
				Log.logDebug(cnfe);
			} catch (NoSuchMethodException nsme) {
				Log.logDebug(nsme);
			}
		}
	}

	/**
	 * Places the component in the middle of the given area: a 1024x768 frame on a 1920x1080 screen
	 * lands at (448, 156); a component larger than the area gets negative coordinates.
	 */
	private static void center(Component component, com.ralretia.gamelib.Dimension containerDimension) {
		com.ralretia.gamelib.Dimension sz = new com.ralretia.gamelib.Dimension(component.getSize().width, component.getSize().height);
		int x = (containerDimension.width - sz.width) / 2;
		int y = (containerDimension.height - sz.height) / 2;
		component.setLocation(x, y);
	}

	/**
	 * Pushes the frame and drawable to the stored full-screen size, on GL init and on the first
	 * frame after unminimize; the resize is queued on the event thread because the listener runs
	 * on the GL thread.
	 */
	public class FullscreenWorkaround implements GLEventListener {
		private int width;
		private int height;

		public FullscreenWorkaround(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public void init(GLAutoDrawable drawable) {
			if (fFullscreen) {
				// The cast assumes the drawable is an AWT component, as the GLCanvas used in this
				// frame is.
				final Frame frame = getParentFrame((Component) drawable);
				if (frame != null) {
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							frame.setBounds(0, 0, width, height);
							// Only the branch that matches the drawable's type is used, so the GL
							// surface gets the same size as the frame.
							if (drawable instanceof GLWindow) {
								((GLWindow) drawable).setSize(width, height);
							}
							else if (drawable instanceof AWTGLAutoDrawable) {
								((AWTGLAutoDrawable)drawable).setSize(width, height);
							}
							else if (drawable instanceof GLOffscreenAutoDrawable) {
								((GLOffscreenAutoDrawable)drawable).setSurfaceSize(width, height);
							}

							frame.pack();
							frame.toFront();
						}
					});
				}
			}
		}

		public void display(GLAutoDrawable drawable) {
			// fUnminimized is cleared at once, so the bounds are reapplied only once for each
			// restore.
			if ((fFullscreen) && (fUnminimized)) {
				fUnminimized = false;
				final Frame frame = getParentFrame((Component) drawable);
				if (frame != null)
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							frame.setBounds(0, 0, width, height);
							if (drawable instanceof GLWindow) {
								((GLWindow) drawable).setSize(width, height);
							}
							else if (drawable instanceof AWTGLAutoDrawable) {
								((AWTGLAutoDrawable)drawable).setSize(width, height);
							}
							else if (drawable instanceof GLOffscreenAutoDrawable) {
								((GLOffscreenAutoDrawable)drawable).setSurfaceSize(width, height);
							}
							frame.pack();
							frame.toFront();
						}
					});
			}
		}

		public void reshape(GLAutoDrawable drawable, int x, int y, int w, int h) {
		}

		public void dispose(GLAutoDrawable drawable) {
		}

		public void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged) {
		}

		/**
		 * Walks up the parent chain and returns the first Frame, or null if there is none.
		 */
		private Frame getParentFrame(Component c) {
			while ((c != null) && (!(c instanceof Frame))) {
				c = c.getParent();
			}

			return (Frame) c;
		}
	}
	
	public void trace(boolean on) {
		Log.logDebug("TRACE:"+on);
		fTrace = on;
	}

	@Override
	public void ancestorMoved(HierarchyEvent e) {
	}

	@Override
	public void ancestorResized(HierarchyEvent e) {
		if (fView != null) {
			fView.invalidateLayout();
			fView.layout();
		}
	}
	
	@Override
	public void setMinimumSize(int i, int j) {
		super.setMinimumSize(i, j);
		fFrame.setMinimumSize(new java.awt.Dimension(fMinimumSize.width,fMinimumSize.height));
	}

	@Override
	public void addWindowStateListener(WindowStateListener listener) {
		// Listeners are attached to whatever frame is current when this is called.
		fFrame.addWindowStateListener(listener);
	}

	@Override
	public void addWindowListener(WindowListener listener) {
		fFrame.addWindowListener(listener);
		
	}

	@Override
	public void removeWindowListener(WindowListener listener) {
		fFrame.removeWindowListener(listener);		
	}
	
	@Override
	public void removeWindowStateListener(WindowStateListener listener) {
		fFrame.removeWindowStateListener(listener);
	}

	@Override
	protected GraphicsDevice getGraphicsDevice() {
		return fGraphics;
	}
	
	public JOGLPixmapRealizerQueue getPixmapRealizer() {
		return fPixmapRealizer;
	}

	@Override
	public boolean canSwitchOnTheFly() {
		return hasSharedContext();
	}

	@Override
	public void setIcons(List<? extends Image> icons) {
		// Only the first image is used; an empty list makes get(0) throw.
		fFrame.setIconImage(icons.get(0));
		
	}

	@Override
	public Rectangle getViewport() {
		// The render loop exists only after startRendering, so this needs rendering to have
		// started.
		return renderLoop.getViewport();
	}
	
	@Override
	public synchronized void setView(View v) {
		super.setView(v);
		if (v != null) {
			if (renderLoop != null) {
				renderLoop.setView(v);
			}
			// the render loop only exists once rendering has started
			if (renderLoop != null) {
				v.reSize(renderLoop.getSize());
			}
			v.invalidateLayout();
			v.layout();
		}
	}


	/**
	 * Whether a 2D texture may be tiled with GL_REPEAT. Textures are padded to powers of two
	 * (JOGLUtilities.get2Fold), so a repeat would show the padding: tiles are drawn as quads.
	 */
	public boolean textureTilable() {
		return false;
	}

	public int getScreenWidth() {
		// Limits the screen width to the largest texture the GL allows: a 2560-pixel screen with a
		// 2048 limit gives 2048; before GL initialization the result is -1.
		return Math.min(Toolkit.getDefaultToolkit().getScreenSize().width,getMaxTextureSize());
	}

	public int getMaxTextureSize() {
		return fMaxTextureSize;
	}
	
	private void setMaxTextureSize(int maxTextureSize) {
		fMaxTextureSize = maxTextureSize;
	}

	public Frame getContainer() {
		return fFrame;
	}

}
