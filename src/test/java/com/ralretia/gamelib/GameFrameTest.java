package com.ralretia.gamelib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ralretia.applet.Control;
import com.ralretia.applet.GraphicUtilities;
import com.ralretia.applet.View;
import com.ralretia.util.Config;
import com.ralretia.util.UIProperties;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.media.nativewindow.NativeWindow;
import javax.media.nativewindow.util.Point;
import javax.media.opengl.awt.GLCanvas;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Opens real frames on the display named by DISPLAY (an Xvfb under CI) and reads pixels back
 * from the screen.
 */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
@Timeout(60)
class GameFrameTest
{
	/** Paints a red square and a blue PNG loaded through the toolkit, plus some text. */
	static class TestView extends View
	{
		/**
		 * These are written on the painting or dispatching thread and read on the test thread.
		 */
		volatile Thread fPainter, fPressed;
		volatile boolean fPressedOnAWT;
		Pixmap fImage;

		TestView()
		{
			super(160, 120);
		}

		public String getUIFile()
		{
			return null;
		}

		public Control createControlImpl(String type, String name, UIProperties ui, UIProperties text)
		{
			return null;
		}

		@Override
		public void paint(GraphicContext g)
		{
			fPainter = Thread.currentThread();
			try {
				// The image is loaded once, on the first paint, after the toolkit's binding has
				// been set up.
				if (fImage == null) {
					BufferedImage blue = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
					Graphics b = blue.getGraphics();
					b.setColor(Color.BLUE);
					b.fillRect(0, 0, 40, 30);
					ByteArrayOutputStream png = new ByteArrayOutputStream();
					ImageIO.write(blue, "png", png);
					fImage = GraphicToolkit.loadImage(new ByteArrayInputStream(png.toByteArray()));
				}
			} catch (IOException e) {
				// paint cannot throw a checked exception, so the IOException is wrapped.
				throw new RuntimeException(e);
			}
			g.setColor(Color.RED);
			g.fillRect(0, 0, 60, 60);
			g.drawImage(fImage, 80, 0, null);
			g.setColor(Color.WHITE);
			g.drawString("Hello", 10, 100);
		}

		@Override
		public void mousePressed(com.ralretia.gamelib.event.MouseEvent e)
		{
			fPressedOnAWT = EventQueue.isDispatchThread();
			fPressed = Thread.currentThread();
		}
	}

	/**
	 * The view is set on the AWT thread: JOGL paints there holding the AWT lock, and a view is
	 * locked while it paints or is resized.
	 */
	private static GameFrame open(int binding, View view) throws Exception
	{
		GraphicToolkit.setup(binding);
		GameFrame frame = GraphicToolkit.createGameFrame(false, 160, 120);
		frame.setConfig(new Config());
		frame.startRendering();
		frame.waitInit();
		EventQueue.invokeAndWait(() -> frame.setView(view));
		return frame;
	}

	private static void close(GameFrame frame)
	{
		frame.stopRendering();
		SwingUtilities.getWindowAncestor(frame.getPrimaryContainer()).dispose();
	}

	/**
	 * A JOGL canvas's place is asked of X: without a window manager, AWT may keep the place the
	 * frame was mapped at once it is centred. Others are asked on the AWT thread: JOGL renders
	 * there holding the AWT lock, and the render thread takes the AWT tree lock (as
	 * getLocationOnScreen does) when it dispatches mouse events.
	 */
	private static java.awt.Point locationOf(GameFrame frame) throws Exception
	{
		if (frame.getPrimaryContainer() instanceof GLCanvas) {
			Point p = ((NativeWindow) ((GLCanvas) frame.getPrimaryContainer()).getNativeSurface()).getLocationOnScreen(null);
			// This turns the nativewindow point into an AWT point for the pixel reads.
			return new java.awt.Point(p.getX(), p.getY());
		}
		java.awt.Point[] at = new java.awt.Point[1];
		EventQueue.invokeAndWait(() -> at[0] = frame.getPrimaryContainer().getLocationOnScreen());
		return at[0];
	}

	private static Color waitForColour(Robot robot, GameFrame frame, int x, int y, Color expected) throws Exception
	{
		// The location is read once, before polling, not on every try.
		java.awt.Point at = locationOf(frame);
		Color c = null;
		// The colour is polled up to 50 times, 100 ms apart (about 5 s). The last colour read is
		// returned, so a failed assertion shows what was on screen.
		for (int i = 0; i < 50 && !expected.equals(c); i++) {
			Thread.sleep(100);
			c = robot.getPixelColor(at.x + x, at.y + y);
		}
		return c;
	}

	/** 0 is no binding the toolkit knows: it falls back to AWT. */
	@ParameterizedTest
	@ValueSource(ints = { GraphicToolkit.JAVA2D, GraphicToolkit.JOGL, 0 })
	void aFrameOnEachBindingPaintsItsView(int binding) throws Exception
	{
		GameFrame frame = open(binding, new TestView());
		Robot robot = new Robot();

		// The red square covers 0..59 on both axes and the blue image covers 80..119 by 0..29, so
		// 30,30 and 100,15 each fall inside one of them.
		assertEquals(Color.RED, waitForColour(robot, frame, 30, 30, Color.RED));
		assertEquals(Color.BLUE, waitForColour(robot, frame, 100, 15, Color.BLUE));
		close(frame);
	}

	/** The middle of the 40 wide image spans the 150 pixels that its 10 pixel caps leave. */
	@Test
	void aStretchableImageIsStretchedOnTheJOGLContext() throws Exception
	{
		GameFrame frame = open(GraphicToolkit.JOGL, new TestView() {
			@Override
			public void paint(GraphicContext g)
			{
				super.paint(g);
				// The image is stretched over 0..149 by 60..89. Unstretched it would cover only 40
				// columns, so x = 120 is blue only if the middle was stretched.
				GraphicUtilities.displayStrechableImage(g, 0, 60, 150, 30, fImage, 10, 10, 1f);
			}
		});

		assertEquals(Color.BLUE, waitForColour(new Robot(), frame, 120, 75, Color.BLUE));
		close(frame);
	}

	/** A rectangle under 2 pixels wide is one filled quad, drawn in the colour set just before. */
	@Test
	void aThinRectIsDrawnInTheColourJustSetOnTheJOGLContext() throws Exception
	{
		GameFrame frame = open(GraphicToolkit.JOGL, new TestView() {
			@Override
			public void paint(GraphicContext g)
			{
				super.paint(g);
				g.setColor(Color.GREEN);
				// The rect is 1 pixel wide at x = 120, from y = 60 to 100. Nothing else is painted
				// at 120,80.
				g.drawRect(120, 60, 1, 40);
			}
		});

		assertEquals(Color.GREEN, waitForColour(new Robot(), frame, 120, 80, Color.GREEN));
		close(frame);
	}

	/** Disposing a child context gives the scissor back to its parent's clip. */
	@Test
	void aDisposedChildGivesBackItsParentsClipOnTheJOGLContext() throws Exception
	{
		GameFrame frame = open(GraphicToolkit.JOGL, new TestView() {
			@Override
			public void paint(GraphicContext g)
			{
				super.paint(g);
				// The parent's clip is 0..59 by 60..119 on the view. The child is created and
				// disposed before the parent draws.
				GraphicContext parent = g.create(0, 60, 60, 60);
				parent.create(0, 0, 10, 10).dispose();
				parent.setColor(Color.GREEN);
				// The fill is 160 wide, but only the first 60 columns may show.
				parent.fillRect(0, 0, 160, 60);
				parent.dispose();
			}
		});
		Robot robot = new Robot();

		assertEquals(Color.GREEN, waitForColour(robot, frame, 50, 70, Color.GREEN));
		java.awt.Point at = locationOf(frame);
		// x = 130 lies outside the parent's 60-pixel clip, so it must stay unfilled.
		assertNotEquals(Color.GREEN, robot.getPixelColor(at.x + 130, at.y + 90));
		close(frame);
	}

	@Test
	void inputQueuedOnTheAWTThreadIsDispatchedOnTheRenderThread() throws Exception
	{
		TestView view = new TestView();
		GameFrame frame = open(GraphicToolkit.JAVA2D, view);
		Robot robot = new Robot();
		// Waiting for the first paint makes sure the frame is on screen and fPainter is set before
		// the click.
		waitForColour(robot, frame, 30, 30, Color.RED);
		java.awt.Point at = locationOf(frame);

		robot.mouseMove(at.x + 30, at.y + 30);
		robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 0; i < 50 && view.fPressed == null; i++) {
			Thread.sleep(100);
		}

		// The frame is closed before the assertions, so it is disposed even when they fail.
		close(frame);
		// The press is handled on the thread that paints, not on the AWT dispatch thread.
		assertSame(view.fPainter, view.fPressed);
		assertFalse(view.fPressedOnAWT);
	}
}
