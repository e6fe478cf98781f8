package com.ralretia.applet;

import com.ralretia.application.ControlFactory;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.GraphicToolkit;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.ui.ImageLibrary;
import com.ralretia.util.UIProperties;
import com.ralretia.views.CursorManager;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A screen of the game: the controls declared in its UI file, laid out by their constraints,
 * painted layer by layer, and the input dispatched to them. The view is scaled by
 * getScaleRatio(): the UI file gives layout units, the layout places controls in screen pixels.
 * <p>
 * A control is declared in the UI file by a key "&lt;name&gt;.control" whose value is its type
 * (a "&lt;name&gt;.type" key, if any, names the type whose defaults the control reads); the
 * subclass builds it in createControlImpl, or the ControlFactory does.
 */
public abstract class View implements com.ralretia.gamelib.event.KeyListener, com.ralretia.gamelib.event.MouseListener {

	private static final Logger log = LoggerFactory.getLogger(View.class);

	/** Drag gesture driven by the view: begin on press, drag on each move, end then done on release. */
	public interface MouseAction {
		boolean begin(MouseEvent e, Point p);
		boolean drag(MouseEvent e, Point first, Point old, Point cur);
		boolean end(MouseEvent e, Point p);
		void done(MouseEvent e);
		void display(GraphicDevice g, MouseEvent e, Point first, Point old, Point cur, int display);
	}

	public static abstract class AbstractMouseAction implements MouseAction {
	}

	public interface ConfirmationDialogCallback {
		void call(boolean result);
	}

	public static final int CLOSED = 0;
	public static final int OPEN = 1;

	/** Suffix of the UI keys declaring the view's own controls. */
	public static final String CONTROL_SUFFIX = ".control";

	protected UIProperties fUI = new UIProperties();
	protected UIProperties fStrings = new UIProperties();
	protected FontCache fFontCache;
	protected ConstraintLayout fLayout = new ConstraintLayout();

	private int fWidth, fHeight;
	private final Vector<Control> fControls = new Vector<Control>();
	private boolean fLayoutValid;
	private int fModalLayer;
	private Control fFocus;
	private Control fMouseOver;
	private MouseAction fMouseAction;
	private Point fFirst, fOld, fCur;
	private MouseEvent fActionEvent;
	private Control fActionParent;
	private Popup fPopup;
	private PopupController fPopupController;
	private ControlFactory fControlFactory;
	private CursorManager fCursorManager;
	private final Component fContainer = new Canvas();
	private Component fWindowContainer;
	private ToolTip fToolTip;
	private MouseEvent fRestEvent;
	private final javax.swing.Timer fToolTipTimer = new javax.swing.Timer(750, e -> showToolTip());
	private int fOpenState = CLOSED;
	private boolean fAnimationAborted;
	private final DialogManager fDialogManager = new GraphicalDialogManager(this);
	private ImageLibrary fImageLibrary;

	public View(int w, int h) {
		fWidth = w;
		fHeight = h;
		fContainer.setSize(w, h);
	}

	/** @param lib the loaded images loadImage looks in first */
	public View(int w, int h, ImageLibrary lib) {
		this(w, h);
		fImageLibrary = lib;
	}

	// ---------------------------------------------------------------- to implement

	public abstract String getUIFile();

	/** Builds the control of the given type, or returns null to let the ControlFactory do it. */
	public abstract Control createControlImpl(String type, String name, UIProperties ui, UIProperties text);

	/**
	 * Called with the action of a control. Here the dialog manager answers the dialog buttons'
	 * actions: subclasses call super first and skip events it consumed.
	 */
	public void actionPerformed(Object source, String action, InputEvent e) {
		fDialogManager.actionPerformed(source, action, e);
	}

	/** The strings file; null when the view has none. */
	public String getMessageFile() {
		return null;
	}

	public String getUIFile(String base) {
		return base + ".ui";
	}

	public String getMessageFile(String base) {
		return base + ".strings";
	}

	// ---------------------------------------------------------------- UI and strings

	/** Loads the UI and strings files and builds every control declared in the UI file. */
	public void installUI() throws IOException {
		UIProperties ui = GameHelper.getUI(getUIFile());
		if (ui == null)
			throw new IOException("UI file not found: " + getUIFile());
		fUI = ui;
		if (getMessageFile() != null) {
			UIProperties strings = GameHelper.getStrings(getMessageFile());
			if (strings != null)
				fStrings = strings;
		}
		if (fFontCache == null)
			fFontCache = createFontCache();
		fFontCache.readProperties(fUI);
		for (String key : new TreeSet<String>(fUI.stringPropertyNames())) {
			if (key.endsWith(CONTROL_SUFFIX)) {
				Control c = createControl(key, CONTROL_SUFFIX);
				if (c != null)
					addControl(c);
			}
		}
		// laid out at once: controls such as the progress bar place their parts when positioned,
		// and may be updated before the first paint
		layout();
	}

	/**
	 * Builds the control declared by key: its name is the key without the suffix, its type the
	 * key's value. An unknown type is logged and gives null.
	 */
	public Control createControl(String key, String suffix) {
		String name = key.substring(0, key.length() - suffix.length());
		String type = fUI.getProperty(key, "").trim();
		Control c = createControlImpl(type, name, fUI, fStrings);
		if (c == null && fControlFactory != null)
			c = fControlFactory.createControl(this, name, type, fUI, fStrings);
		if (c == null) {
			log.error("Unknown control type '{}' for control {}", type, name);
			return null;
		}
		if (c.getControlUI() == DummyControlUI.createControlUI())
			setControlUI(c.getType(), c, fUI);
		return c;
	}

	/**
	 * Gives the control the look named by "&lt;name&gt;.ui" (or "&lt;type&gt;.ui"), else the
	 * default look of its type; controls that paint themselves keep none.
	 */
	public void setControlUI(String type, Control c, UIProperties ui) {
		if (fControlFactory == null)
			return;
		ControlUI cui = fControlFactory.createControlUI(ui.getPropertyOrDefault("ui", c.getName(), type), type);
		if (cui != null) {
			cui.install(this, ui, c);
			c.setControlUI(cui);
		}
	}

	public UIProperties getProperties() {
		return fUI;
	}

	public UIProperties getStrings() {
		return fStrings;
	}

	public String format(String fmt, Object[] params) {
		if (fmt == null)
			return null;
		return MessageFormat.format(fmt, params == null ? new Object[0] : params);
	}

	public void setControlFactory(ControlFactory factory) {
		fControlFactory = factory;
	}

	public void setCursorManager(CursorManager cursorManager) {
		fCursorManager = cursorManager;
	}

	// ---------------------------------------------------------------- controls, groups, layers

	public Control getControlByName(String n) {
		synchronized (fControls) {
			for (Control c : fControls)
				if (c.getName().equals(n))
					return c;
		}
		return null;
	}

	/** Adds the control and the "&lt;name&gt;.&lt;attr&gt;.constrain" constraints the UI gives it. */
	public void addControl(Control c) {
		synchronized (fControls) {
			if (!fControls.contains(c))
				fControls.add(c);
		}
		String prefix = c.getName() + ".";
		for (String key : fUI.stringPropertyNames()) {
			if (key.startsWith(prefix) && key.endsWith(".constrain")) {
				String attr = key.substring(prefix.length(), key.length() - ".constrain".length());
				if (attr.indexOf('.') == -1)
					fLayout.addConstraint(c.getName(), attr, fUI.getProperty(key));
			}
		}
		invalidateLayout();
	}

	public void removeControl(Control c) {
		synchronized (fControls) {
			fControls.remove(c);
		}
		fLayout.removeConstraints(c.getName());
		if (fFocus == c)
			fFocus = null;
		if (fMouseOver == c)
			fMouseOver = null;
		c.release();
		invalidateLayout();
	}

	public List<Control> getControls() {
		synchronized (fControls) {
			return new ArrayList<Control>(fControls);
		}
	}

	public void installControls(Vector<Control> v, int layer) {
		for (Control c : v) {
			c.setLayer(layer);
			synchronized (fControls) {
				if (!fControls.contains(c))
					fControls.add(c);
			}
		}
	}

	public void uninstallControls(int layer) {
		synchronized (fControls) {
			for (Control c : getControls())
				if (c.getLayer() == layer)
					fControls.remove(c);
		}
	}

	public List<Control> getGroup(String g) {
		List<Control> result = new ArrayList<Control>();
		for (Control c : getControls()) {
			if (g.equals(c.getGroup()) || (c.getGroups() != null && c.getGroups().contains(g)))
				result.add(c);
		}
		return result;
	}

	public void setGroupVisible(String g, boolean v) {
		for (Control c : getGroup(g))
			c.setVisible(v);
	}

	public void changeGroupLayer(String g, int layer) {
		for (Control c : getGroup(g))
			c.setLayer(layer);
	}

	/** Controls below the modal layer get no input. */
	public void setModalLayer(int l) {
		fModalLayer = l;
	}

	public void resetModalLayer() {
		fModalLayer = 0;
	}

	// ---------------------------------------------------------------- layout

	public void addConstraint(String control, String attr, String constraint) {
		fLayout.addConstraint(control, attr, constraint);
	}

	public void removeConstraint(String control, String attr) {
		fLayout.removeConstraint(control, attr);
	}

	public void addControlConstraint(Control c, String attr, String constraint) {
		fLayout.addConstraint(c.getName(), attr, constraint);
		invalidateLayout();
	}

	public void invalidateLayout() {
		fLayoutValid = false;
	}

	/** Places the constrained controls inside the container given by the offset and layout size. */
	public void layout() {
		Point o = getTopLeftOffset();
		Dimension d = getLayoutSize();
		fLayout.layout(getControls(), new Rectangle(o.x, o.y, d.width, d.height), fUI);
		fLayoutValid = true;
	}

	public float getScaleRatio() {
		return 1.0f;
	}

	public Point getTopLeftOffset() {
		return new Point(0, 0);
	}

	public Dimension getLayoutSize() {
		return new Dimension(fWidth, fHeight);
	}

	public com.ralretia.gamelib.Dimension getContainerSize() {
		return new com.ralretia.gamelib.Dimension(fWidth, fHeight);
	}

	public synchronized void reSize(Dimension d) {
		Dimension old = new Dimension(fWidth, fHeight);
		fWidth = d.width;
		fHeight = d.height;
		fContainer.setSize(d.width, d.height);
		for (Control c : getControls())
			c.resize(old, d);
		invalidateLayout();
	}

	public void reSize(com.ralretia.gamelib.Dimension d) {
		reSize(new Dimension(d.width, d.height));
	}

	public void containerSizeChanged(int w, int h) {
		reSize(new Dimension(w, h));
	}

	/** The AWT component controls measure fonts and set cursors on: the program's window once set. */
	public Component getContainer() {
		return fWindowContainer != null ? fWindowContainer : fContainer;
	}

	public void setContainer(Component c) {
		fWindowContainer = c;
	}

	// ---------------------------------------------------------------- painting

	/** Paints the controls layer by layer (then the dialogs of that layer), the popup and the drag. */
	public synchronized void paint(GraphicContext g) {
		if (!fLayoutValid)
			layout();
		List<Control> controls = getControls();
		int maxLayer = 0;
		for (Control c : controls)
			maxLayer = Math.max(maxLayer, c.getLayer());
		maxLayer = Math.max(maxLayer, 9);
		for (int layer = 0; layer <= maxLayer; layer++) {
			for (Control c : controls) {
				if (c.getLayer() == layer && (c.isVisible() || (c == fMouseOver && c.shouldBringUp())))
					c.paint(g);
			}
			fDialogManager.paint(layer, g);
		}
		if (fPopup != null)
			fPopup.paint(g);
		MouseAction a = fMouseAction;
		if (a != null && fCur != null) {
			GraphicDevice device = new GraphicDevice(g, this);
			a.display(device, fActionEvent, fFirst, fOld, fCur, 0);
			a.display(device, fActionEvent, fFirst, fOld, fCur, 1);
		}
	}

	/**
	 * Nothing to schedule: the frame's render loop paints the whole view every frame, so a
	 * change shows on the next one.
	 */
	public void repaint(int x, int y, int w, int h) {
	}

	public void repaint() {
		repaint(0, 0, fWidth, fHeight);
	}

	/** False: the frame's buffer strategy double-buffers, the view has no back buffer of its own. */
	public boolean isDoubleBuffer() {
		return false;
	}

	public Pixmap createImage(int w, int h) {
		return GraphicToolkit.createPixmap(w, h, true);
	}

	/** Draws what the view shows in the area (x, y, w, h) at the origin of g. */
	public void copyBackBuffer(GraphicContext g, int x, int y, int w, int h) {
		java.awt.Shape clip = g.getClip();
		g.translate(-x, -y);
		g.clipRect(x, y, w, h);
		try {
			paint(g);
		} finally {
			g.translate(x, y);
			g.setClip(clip);
		}
	}

	public void paintImmediately(Rectangle r) {
		repaint(r.x, r.y, r.width, r.height);
	}

	// ---------------------------------------------------------------- fonts and images

	public static FontCache createFontCache() {
		return new FontCache(1.0f);
	}

	public FontCache getFontCache() {
		return fFontCache;
	}

	public void setFontCache(FontCache f) {
		fFontCache = f;
	}

	public void setFontScaling(double d) {
		if (fFontCache == null)
			fFontCache = createFontCache();
		fFontCache.rescale((float) d);
	}

	public Font getFont() {
		return fFontCache.getFont();
	}

	public Font getFont(String name) {
		return fFontCache.getFont(name);
	}

	public Font getStandardFont() {
		return fFontCache.getStandardFont();
	}

	public Font getBoldFont() {
		return fFontCache.getBoldFont();
	}

	public Font getMediumFont() {
		return fFontCache.getMediumFont();
	}

	public Font getSmallBoldFont() {
		return fFontCache.getSmallBoldFont();
	}

	/** The image of that name from the image library, else loaded; null for a null name. */
	public Pixmap loadImage(String name) {
		if (name == null)
			return null;
		Pixmap p = fImageLibrary == null ? null : fImageLibrary.get(name);
		return p != null ? p : GameHelper.loadImage(name);
	}

	public ImageLibrary getImageLibrary() {
		return fImageLibrary;
	}

	// ---------------------------------------------------------------- focus and popups

	/** Gives the focus to the control (null clears it). */
	public boolean hasFocus(Control c) {
		Control old = fFocus;
		if (old == c)
			return false;
		fFocus = c;
		if (old != null)
			old.focusLost(c);
		if (c != null)
			c.focusGained(old);
		return true;
	}

	public Popup createPopup() {
		return new Popup(this, "popup", fUI, fStrings);
	}

	public void showPopup(Popup p, int x, int y, int w, int dir) {
		p.computeBounds(x, y, w, dir);
		fPopup = p;
	}

	public void clearPopup() {
		fPopup = null;
		PopupController pc = fPopupController;
		if (pc != null)
			pc.close();
	}

	public void setPopupController(PopupController p) {
		fPopupController = p;
	}

	// ---------------------------------------------------------------- dialogs

	/** Shows alerts and yes/no questions with the UI file's dialogBox controls. */
	public DialogManager getDialogManager() {
		return fDialogManager;
	}

	public void killDialog() {
		fDialogManager.killDialog();
	}

	// ---------------------------------------------------------------- life cycle and animation

	public void init() throws IOException {
		open();
	}

	public synchronized void open() {
		fOpenState = OPEN;
		notifyAll();
	}

	public synchronized void close() {
		fOpenState = CLOSED;
		notifyAll();
	}

	public int getOpenState() {
		return fOpenState;
	}

	public boolean isRunning() {
		return fOpenState == OPEN;
	}

	public synchronized void waitOpen() throws InterruptedException {
		while (fOpenState != OPEN)
			wait();
	}

	/** Closes the view: dialogs and popup go away and the controls are released. */
	public void shutdown() {
		close();
		if (fDialogManager.isDialogShown())
			fDialogManager.killDialog();
		fPopup = null;
		fMouseAction = null;
		hideToolTip();
		for (Control c : getControls())
			c.release();
	}

	/** Shows the tooltip of the control the pointer rests on, below the pointer, on the program's window. */
	private void showToolTip() {
		synchronized (fToolTipTimer) {
			fToolTipTimer.stop();
			MouseEvent e = fRestEvent;
			Component w = getContainer();
			Point p = e == null ? null : e.getPoint();
			Control c = p == null ? null : controlAt(p);
			String tip = c == null ? null : c.getTooltipText(p);
			if (tip == null || fToolTip != null || !w.isShowing())
				return;
			fToolTip = new ToolTip(tip, w, getStandardFont());
			fToolTip.addToolTip(w.getX() + e.getX(), w.getY() + e.getY(), null);
		}
	}

	private void hideToolTip() {
		synchronized (fToolTipTimer) {
			fToolTipTimer.stop();
			if (fToolTip != null)
				fToolTip.removeToolTip();
			fToolTip = null;
		}
	}

	/** True while animations may run on this view. */
	public boolean animate() {
		return isRunning();
	}

	public boolean animationAborted() {
		return fAnimationAborted;
	}

	public void abortAnimation() {
		fAnimationAborted = true;
	}

	public void unAbortAnimation() {
		fAnimationAborted = false;
	}

	// ---------------------------------------------------------------- mouse actions

	public boolean registerMouseAction(MouseAction a, MouseEvent e) {
		return registerMouseAction(null, a, e);
	}

	/** Starts the gesture if the action's begin accepts the press; a parent control shifts the points. */
	public boolean registerMouseAction(Control parent, MouseAction a, MouseEvent e) {
		Point p = actionPoint(parent, e);
		if (!a.begin(e, p))
			return false;
		fMouseAction = a;
		fActionParent = parent;
		fActionEvent = e;
		fFirst = fOld = fCur = p;
		return true;
	}

	private static Point actionPoint(Control parent, MouseEvent e) {
		Point p = e.getPoint();
		if (parent != null) {
			Point vp = parent.getViewPosition();
			p.translate(vp.x, vp.y);
		}
		return p;
	}

	// ---------------------------------------------------------------- AWT input

	/** The topmost visible control under the point that takes input above the modal layer. */
	private Control controlAt(Point p) {
		List<Control> controls = getControls();
		Control best = null;
		for (Control c : controls) {
			if (c.isVisible() && c.getLayer() >= fModalLayer && c.getBounds() != null && c.getBounds().contains(p)
					&& (best == null || c.getLayer() >= best.getLayer()))
				best = c;
		}
		return best;
	}

	public void mousePressed(MouseEvent e) {
		hideToolTip();
		if (fPopup != null) {
			if (fPopup.getBounds().contains(e.getPoint())) {
				fPopup.mousePressed(e);
				return;
			}
			clearPopup();
		}
		// an open list (above its controller's layer) closes on a press outside it and its controller
		if (fPopupController instanceof Control) {
			Control top = controlAt(e.getPoint());
			if (top != fPopupController && (top == null || top.getLayer() <= ((Control) fPopupController).getLayer()))
				clearPopup();
		}
		List<Control> controls = getControls();
		for (int i = controls.size() - 1; i >= 0; i--) {
			Control c = controls.get(i);
			if (c.isVisible() && c.getLayer() >= fModalLayer && c.getBounds().contains(e.getPoint())
					&& !hidden(c, controls, e.getPoint())) {
				if (c.mousePressed(e))
					break;
			}
		}
	}

	/** True when a control of a higher layer lies over c at p. */
	private static boolean hidden(Control c, List<Control> controls, Point p) {
		for (Control o : controls) {
			if (o != c && o.isVisible() && o.getLayer() > c.getLayer() && o.getBounds().contains(p))
				return true;
		}
		return false;
	}

	public void mouseDragged(MouseEvent e) {
		MouseAction a = fMouseAction;
		if (a != null) {
			Point cur = actionPoint(fActionParent, e);
			fActionEvent = e;
			a.drag(e, fFirst, fCur, cur);
			fOld = fCur;
			fCur = cur;
		}
	}

	public void mouseReleased(MouseEvent e) {
		MouseAction a = fMouseAction;
		if (a != null) {
			fMouseAction = null;
			if (a.end(e, actionPoint(fActionParent, e)))
				a.done(e);
		}
	}

	public void mouseClicked(MouseEvent e) {
		Control c = controlAt(e.getPoint());
		if (c != null)
			c.mouseClicked(e);
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
		hideToolTip();
		if (fMouseOver != null) {
			fMouseOver.mouseExit(e);
			fMouseOver = null;
		}
	}

	/**
	 * Tells controls the pointer entered, left or moved over them; a hidden control that asks to
	 * be brought up is shown while the pointer is over it.
	 */
	public void mouseMoved(MouseEvent e) {
		hideToolTip();
		fRestEvent = e;
		fToolTipTimer.restart();
		Control over = null;
		for (Control c : getControls()) {
			if ((c.isVisible() || c.trackMouseMovementInvisible() || c.shouldBringUp()) && c.trackMouseMovement()
					&& c.getLayer() >= fModalLayer && c.getBounds().contains(e.getPoint())
					&& (over == null || c.getLayer() >= over.getLayer()))
				over = c;
		}
		if (over != fMouseOver) {
			if (fMouseOver != null)
				fMouseOver.mouseExit(e);
			fMouseOver = over;
			if (over != null)
				over.mouseEnter(e);
		}
		if (over != null)
			over.mouseMoved(e);
	}

	public void mouseWheelMoved(MouseWheelEvent e) {
		Control c = controlAt(e.getPoint());
		if (c != null && c.mouseWheelMoved(e))
			return;
		if (fFocus != null && fFocus != c)
			fFocus.mouseWheelMoved(e);
	}

	/** Keys go to the dialogs, then to the focused control; Tab moves the focus on. */
	public void keyPressed(KeyEvent e) {
		fDialogManager.keyPressed(e);
		if (e.isConsumed())
			return;
		if (e.getKeyCode() == KeyEvent.VK_TAB) {
			if (fFocus != null && fFocus.manageInnerFocus() && fFocus.switchInnerFocus(e))
				return;
			List<Control> controls = getControls();
			int start = controls.indexOf(fFocus);
			for (int i = 1; i <= controls.size(); i++) {
				Control c = controls.get((start + i) % controls.size());
				if (c.isFocusable() && c.isVisible() && c.getLayer() >= fModalLayer) {
					hasFocus(c);
					e.consume();
					return;
				}
			}
		}
		if (fFocus != null)
			fFocus.keyPressed(e);
	}

	public void keyReleased(KeyEvent e) {
		fDialogManager.keyReleased(e);
		if (!e.isConsumed() && fFocus != null)
			fFocus.keyReleased(e);
	}

	public void keyTyped(KeyEvent e) {
		if (fFocus != null)
			fFocus.keyTyped(e);
	}

	// ---------------------------------------------------------------- gamelib.event input

	public void keyPressed(com.ralretia.gamelib.event.KeyEvent e) {
		keyPressed(toAWT(e, KeyEvent.KEY_PRESSED));
	}

	public void keyReleased(com.ralretia.gamelib.event.KeyEvent e) {
		keyReleased(toAWT(e, KeyEvent.KEY_RELEASED));
	}

	public void keyTyped(com.ralretia.gamelib.event.KeyEvent e) {
		keyTyped(toAWT(e, KeyEvent.KEY_TYPED));
	}

	public void mousePressed(com.ralretia.gamelib.event.MouseEvent e) {
		mousePressed(toAWT(e, MouseEvent.MOUSE_PRESSED));
	}

	public void mouseReleased(com.ralretia.gamelib.event.MouseEvent e) {
		mouseReleased(toAWT(e, MouseEvent.MOUSE_RELEASED));
	}

	public void mouseClicked(com.ralretia.gamelib.event.MouseEvent e) {
		mouseClicked(toAWT(e, MouseEvent.MOUSE_CLICKED));
	}

	public void mouseEntered(com.ralretia.gamelib.event.MouseEvent e) {
		mouseEntered(toAWT(e, MouseEvent.MOUSE_ENTERED));
	}

	public void mouseExited(com.ralretia.gamelib.event.MouseEvent e) {
		mouseExited(toAWT(e, MouseEvent.MOUSE_EXITED));
	}

	public void mouseDragged(com.ralretia.gamelib.event.MouseEvent e) {
		mouseDragged(toAWT(e, MouseEvent.MOUSE_DRAGGED));
	}

	public void mouseMoved(com.ralretia.gamelib.event.MouseEvent e) {
		mouseMoved(toAWT(e, MouseEvent.MOUSE_MOVED));
	}

	public void mouseWheelMoved(com.ralretia.gamelib.event.MouseWheelEvent e) {
		MouseEvent m = toAWT(e, MouseEvent.MOUSE_WHEEL);
		mouseWheelMoved(new MouseWheelEvent(m.getComponent(), MouseEvent.MOUSE_WHEEL, m.getWhen(), m.getModifiersEx(),
				m.getX(), m.getY(), m.getX(), m.getY(), 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, e.getWheelRotation()));
	}

	private KeyEvent toAWT(com.ralretia.gamelib.event.KeyEvent e, int id) {
		if (e.getPlatformEvent() instanceof KeyEvent)
			return (KeyEvent) e.getPlatformEvent();
		Component src = e.getComponent() != null ? e.getComponent() : fContainer;
		return new KeyEvent(src, id, System.currentTimeMillis(), e.getModifiersEx(),
				id == KeyEvent.KEY_TYPED ? KeyEvent.VK_UNDEFINED : e.getKeyCode(), e.getKeyChar());
	}

	private MouseEvent toAWT(com.ralretia.gamelib.event.MouseEvent e, int id) {
		Component src = e.getComponent() != null ? e.getComponent() : fContainer;
		int mods = e.getModifiersEx();
		int button = (mods & InputEvent.BUTTON3_DOWN_MASK) != 0 ? MouseEvent.BUTTON3
				: (mods & InputEvent.BUTTON2_DOWN_MASK) != 0 ? MouseEvent.BUTTON2 : MouseEvent.BUTTON1;
		// with the screen point given, AWT does not ask the component for its screen location, which
		// takes the tree lock while JOGL paints holding the AWT lock
		return new MouseEvent(src, id, System.currentTimeMillis(), mods, e.getX(), e.getY(), e.getX(), e.getY(),
				e.getClickCount(), false, button);
	}
}
