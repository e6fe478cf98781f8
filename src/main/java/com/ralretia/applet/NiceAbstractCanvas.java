/*
 * Models a rectangular drawing area inside a parent AWT component, placed by the rectangle fWhere
 * in the parent's coordinates. The parent calls paint, which clips to that rectangle and passes
 * the subclass's drawComponent either the clipped graphics or a cached offscreen image that is
 * then copied in. A listener on the parent forwards entered, exited and pressed events to
 * overridable hooks, but only when the pointer lies inside fWhere. Colors, font and font metrics
 * fall back to the parent's when not set here. Moving or resizing repaints both the old and the
 * new area.
 */
package com.ralretia.applet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;

/**
 * Lightweight drawable area living inside a parent component.
 */
public abstract class NiceAbstractCanvas {

	/**
	 * Host component: it receives repaint requests and the mouse listener, and supplies colors,
	 * font and metrics when none are set here.
	 */
	protected Component fParent;
	/**
	 * Area in parent coordinates. reshape changes this object in place, and bounds returns this
	 * same object rather than a copy.
	 */
	protected Rectangle fWhere;
	private boolean fEnabled = true;
	private boolean fVisible = true;
	private ToolTip tooltip;

	private Frame parentFrame;

	/**
	 * Registered on the parent by the constructor and removed by release. It hears every event on
	 * the parent, so each handler first checks whether the point falls inside fWhere.
	 */
	IvjEventHandler ivjEventHandler = new IvjEventHandler();

	private String tooltipText;
	private boolean showTooltips = true; // Collect tooltips everywhere by
											// default !
	private Image _bufferedImage = null;
	private Graphics _offscreen;
	private boolean doDoubleBuffering = true;

	class IvjEventHandler implements MouseListener {
		public void mouseClicked(MouseEvent e) {
		};

		public void mouseEntered(MouseEvent e) {
			// Event points are in parent coordinates, the same space as fWhere, so contains tells
			// whether the pointer is over this area.
			if (fWhere.contains(e.getPoint()))
				NiceAbstractCanvas.this.connMouseEntered(e);
		}

		public void mouseExited(MouseEvent e) {
			if (fWhere.contains(e.getPoint()))
				NiceAbstractCanvas.this.connMouseExited(e);
		}

		public void mousePressed(MouseEvent e) {
			if (fWhere.contains(e.getPoint()))
				NiceAbstractCanvas.this.connMousePressed(e);
		}

		public void mouseReleased(MouseEvent e) {
		}
	}

	/**
	 * Asks the parent to redraw only this area, then flushes the toolkit. Does nothing when there
	 * is no parent.
	 */
	public void repaint() {
		if (fParent != null) {
			fParent.repaint(fWhere.x, fWhere.y, fWhere.width, fWhere.height);
			Toolkit.getDefaultToolkit().sync();
		}
	}

	/**
	 * Each conn method wraps its hook so that anything a subclass hook throws is printed instead
	 * of escaping into the AWT event thread.
	 */
	private void connMouseEntered(java.awt.event.MouseEvent mouseEvent) {
		try {
			niceAbstractCanvas_MouseEntered(mouseEvent);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void connMouseExited(java.awt.event.MouseEvent mouseEvent) {
		try {
			niceAbstractCanvas_MouseExited(mouseEvent);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	private void connMousePressed(java.awt.event.MouseEvent mouseEvent) {
		try {
			niceAbstractCanvas_MousePressed(mouseEvent);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * Draws the content of this area.
	 * 
	 * @param g
	 *            java.awt.Graphics
	 */
	public abstract void drawComponent(Graphics g);

	/**
	 * Returns the tooltipText.
	 * 
	 * @return String
	 */
	public String getTooltipText() {
		return tooltipText;
	}

	private void handleException(java.lang.Throwable exception) {
		System.out.println("--------- UNCAUGHT EXCEPTION ---------");
		exception.printStackTrace(System.out);
	}

	/**
	 * Initializes connections
	 * 
	 * @exception java.lang.Exception
	 *                The exception description.
	 */
	private void initConnections() throws java.lang.Exception {
		fParent.addMouseListener(ivjEventHandler);
	}

	/**
	 * Initialize the class.
	 */
	private void initialize() {
		try {
			this.initConnections();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * With the buffer cleared, the next double-buffered paint allocates a new image at the current
	 * size.
	 */
	public void invalidate() {
		_bufferedImage = null; // To force refresh if design layout has changed
	}

	/**
	 * Returns the doDoubleBuffering.
	 * 
	 * @return boolean
	 */
	public boolean isDoDoubleBuffering() {
		return doDoubleBuffering;
	}

	/**
	 * Returns the showTooltips.
	 * 
	 * @return boolean
	 */
	public boolean isShowTooltips() {
		return showTooltips;
	}

	public void niceAbstractCanvas_MouseEntered(java.awt.event.MouseEvent mouseEvent) {

		Component comp = mouseEvent.getComponent();
		comp.getLocationOnScreen();
	}

	public void niceAbstractCanvas_MouseExited(java.awt.event.MouseEvent mouseEvent) {
	}

	public void niceAbstractCanvas_MousePressed(java.awt.event.MouseEvent mouseEvent) {
	}

	public void update(Graphics og) {
		paint(og);
		if (GameHelper.fShouldSync)
			Toolkit.getDefaultToolkit().sync();
	}

	/**
	 * Synchronized, so two paints of the same canvas cannot share _offscreen at the same time.
	 */
	public synchronized void paint(Graphics og) {
		if (!fVisible)
			return; // Don't do anything if niceitem is invisible

		// The child graphics has its origin at fWhere's corner and is clipped to its size, so
		// drawComponent draws in local coordinates starting at 0,0.
		Graphics g = og.create(fWhere.x, fWhere.y, fWhere.width, fWhere.height);

		try {
			// A zero or negative width or height returns before any image is allocated. The
			// finally block still disposes g.
			if ((getSize().width < 1) || (getSize().height < 1)) {
				System.out.println("Trying to paint area with no size.");
				return; // No need to perform nuthin' !
			}

			if (doDoubleBuffering) {
				// Reallocates when no buffer exists or its size no longer matches. For example,
				// after a reshape from 100x50 to 120x50 the widths differ, so a new 120x50 image
				// replaces the old one.
				if ((_bufferedImage == null) || (_bufferedImage.getWidth(fParent) != getSize().width)
						|| (_bufferedImage.getHeight(fParent) != getSize().height)) {
					if ((_bufferedImage != null) && (_offscreen != null)) {
						// Flush the images, etc.
						_bufferedImage.flush();
						_offscreen.dispose();
					}
					_bufferedImage = GameHelper.createImage(getSize().width, getSize().height);

					// If no image could be created, nothing is drawn on this pass.
					if (_bufferedImage == null)
						return;

					_offscreen = _bufferedImage.getGraphics();
				}

				_offscreen.setClip(0, 0, getSize().width, getSize().height);
				drawComponent(_offscreen);

				// A drawComponent that calls setFont or invalidate clears the buffer, so this
				// check stops the copy below from using a null image.
				if (_bufferedImage == null) {
					System.err.println("_bufferedImage in NiceAbstractCanvas is null width=" + this.getSize().width + " height=" + this.getSize().height);
					return;
				}
				g.drawImage(_bufferedImage, 0, 0, null);
				if (GameHelper.fShouldSync)
					Toolkit.getDefaultToolkit().sync();
			} else {
				drawComponent(g);
				if (GameHelper.fShouldSync)
					Toolkit.getDefaultToolkit().sync();
			}
		} finally {
			// g was created by this method, so it is disposed here on every path, including the
			// early returns.
			g.dispose();
			if (GameHelper.fShouldSync)
				Toolkit.getDefaultToolkit().sync();
		}
	}

	/**
	 * Sets the doDoubleBuffering.
	 * 
	 * @param newDoDoubleBuffering
	 *            The doDoubleBuffering to set
	 */
	public void setDoDoubleBuffering(boolean newDoDoubleBuffering) {
		this.doDoubleBuffering = newDoDoubleBuffering;
	}

	public void setEnabled(boolean enabled) {
		fEnabled = enabled;
		repaint();
	}

	/**
	 * While hidden, paint returns at once; the repaint clears what was drawn before.
	 */
	public void setVisible(boolean visible) {
		fVisible = visible;
		repaint();
	}

	public boolean isVisible() {
		return fVisible;
	}

	/**
	 * Sets the showTooltips.
	 * 
	 * @param newShowTooltips
	 *            The showTooltips to set
	 */
	public void setShowTooltips(boolean newShowTooltips) {
		this.showTooltips = newShowTooltips;
	}

	/**
	 * Sets the tooltipText.
	 * 
	 * @param newTooltipText
	 *            The tooltipText to set
	 */
	public void setTooltipText(String newTooltipText) {
		this.tooltipText = newTooltipText;
	}

	/**
	 * The parent must be non-null. Otherwise registering the listener throws, and initialize only
	 * prints the error.
	 */
	public NiceAbstractCanvas(Component parent, Rectangle where) {
		super();
		fParent = parent;
		fWhere = where;
		initialize();
	}

	/**
	 * Cleanup component
	 */
	public void release() {
		// Call this when the canvas is discarded. Until then the parent keeps the listener and
		// keeps forwarding events.
		fParent.removeMouseListener(ivjEventHandler);
	}

	/**
	 * @return Returns the fEnabled.
	 */
	public boolean isEnabled() {
		return fEnabled;
	}

	/**
	 * Returns a new Dimension on each call, built from fWhere's current width and height.
	 */
	public Dimension getSize() {
		return new Dimension(fWhere.width, fWhere.height);
	}

	Color foreground;
	Color background;
	Font font;

	/**
	 * Returns the color set here, else the parent's, else null. getBackground and getFont resolve
	 * the same way.
	 */
	public Color getForeground() {
		Color foreground = this.foreground;
		if (foreground != null) {
			return foreground;
		}
		Component parent = fParent;
		return (parent != null) ? parent.getForeground() : null;
	}

	public void setForeground(Color c) {
		foreground = c;
	}

	public boolean isForegroundSet() {
		return (foreground != null);
	}

	public Color getBackground() {
		Color background = this.background;
		if (background != null) {
			return background;
		}
		Component parent = fParent;
		return (parent != null) ? parent.getBackground() : null;
	}

	public void setBackground(Color c) {
		background = c;
	}

	public boolean isBackgroundSet() {
		return (background != null);
	}

	public Font getFont() {
		return getFont_NoClientCode();
	}

	final Font getFont_NoClientCode() {

		Font font = this.font;
		if (font != null) {
			return font;
		}
		Component parent = fParent;
		return (parent != null) ? parent.getFont() : null;
	}

	/**
	 * The buffer is dropped so the next paint starts from a new image.
	 */
	public void setFont(Font f) {
		font = f;
		invalidate();
	}

	public boolean isFontSet() {
		return (font != null);
	}

	// Cache of font metrics, keyed by font
	static Hashtable metrics = new Hashtable();

	/**
	 * The cache is static and shared by every canvas, keyed by Font. A miss measures with the
	 * parent's Graphics, which is disposed after use, or with the parent's toolkit when
	 * getGraphics returns null. The font must not be null, because Hashtable rejects null keys.
	 */
	public FontMetrics getFontMetrics(Font font) {
		FontMetrics result = (FontMetrics) metrics.get(font);
		if (result != null) {
			return result;
		}

		if (fParent != null) {

			Graphics g = fParent.getGraphics();
			if (g != null) {
				try {
					result = g.getFontMetrics(font);
					metrics.put(font, result);
					return result;
				} finally {
					g.dispose();
				}
			}
		}

		result = fParent.getToolkit().getFontMetrics(font);
		metrics.put(font, result);
		return result;
	}

	private String name;
	private boolean nameExplicitlySet = false;

	/**
	 * Gets the name of the component. The name can be set by calling setName.
	 */
	public synchronized String getName() {
		if (name == null && !nameExplicitlySet) {
			name = null;
		}
		return name;
	}

	/**
	 * Sets the name of a component to the specified string.
	 */
	public synchronized void setName(String name) {
		this.name = name;
		nameExplicitlySet = true;
	}

	public void setSize(int width, int height) {
		resize(width, height);
	}

	public void resize(int width, int height) {
		setBounds(fWhere.x, fWhere.y, width, height);
	}

	/**
	 * Every size and bounds setter ends in reshape; the size forms keep the current x and y.
	 */
	public void setSize(Dimension d) {
		resize(d);
	}

	public void resize(Dimension d) {
		setSize(d.width, d.height);
	}

	public Rectangle getBounds() {
		return bounds();
	}

	public Rectangle bounds() {
		return fWhere;
	}

	public void setBounds(int x, int y, int width, int height) {
		reshape(x, y, width, height);
	}

	/**
	 * Saves the old rectangle before overwriting fWhere, so the area the canvas leaves is
	 * repainted too. Moving (0,0,50,20) to (10,0,50,20) repaints 0,0,50,20 and then 10,0,50,20.
	 * While hidden, only fWhere is updated.
	 */
	public void reshape(int x, int y, int width, int height) {
		boolean resized = (fWhere.width != width) || (fWhere.height != height);
		boolean moved = (fWhere.x != x) || (fWhere.y != y);
		boolean needRepaint = false;

		int oldX = fWhere.x;
		int oldY = fWhere.y;
		int oldWidth = fWhere.width;
		int oldHeight = fWhere.height;

		fWhere.x = x;
		fWhere.y = y;
		fWhere.width = width;
		fWhere.height = height;

		if (fVisible) {
			fParent.repaint(oldX, oldY, oldWidth, oldHeight); // Repaint the parent, so we take care of outside overlaps !

			repaint();
		}
	}

	public void setBounds(Rectangle r) {
		setBounds(r.x, r.y, r.width, r.height);
	}
}
