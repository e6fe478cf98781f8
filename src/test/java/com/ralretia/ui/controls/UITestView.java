/*
 * Supplies a view for control tests that installs a proxy delegate, uses the application's control
 * factory, reads its layout from a UI resource and paints once on construction. The delegate
 * answers UI and string file requests by reading property files from the class path, makes blank
 * 10x10 pictures for names ending in ".png", and returns false, 0 or null for everything else.
 * Helper methods turn plain coordinates and key codes into AWT events sent straight to the view's
 * input handlers, all as the first mouse button.
 */
package com.ralretia.ui.controls;

import com.ralretia.applet.Control;
import com.ralretia.applet.GameHelper;
import com.ralretia.applet.View;
import com.ralretia.application.AppsControlFactory;
import com.ralretia.gamelib.awt.AWTGraphicContext;
import com.ralretia.gamelib.awt.AWTPixmap;
import com.ralretia.util.UIProperties;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.lang.reflect.Proxy;

/**
 * A view built from the test UI file src/test/resources/ui/controls.ui through the control
 * factory, as the program builds its screens. Images named "*.png" are 10x10; other names have
 * no image.
 */
public class UITestView extends View {

	/** Reads UI files from /ui/ on the class path and makes the images. */
	public static final GameHelper.Delegate DELEGATE = (GameHelper.Delegate) Proxy.newProxyInstance(UITestView.class.getClassLoader(),
			new Class<?>[] { GameHelper.Delegate.class }, (proxy, m, a) -> {
				// A proxy method returning boolean or int must not give null, which cannot be
				// unboxed, so those get false and 0.
				switch (m.getName()) {
				case "getUI":
				case "getStrings":
					return load((String) a[0]);
				case "loadImage":
					return ((String) a[0]).endsWith(".png") ? new AWTPixmap(new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB)) : null;
				default:
					return m.getReturnType() == boolean.class ? Boolean.FALSE : m.getReturnType() == int.class ? 0 : null;
				}
			});

	/**
	 * Tries the file under /ui/ first and then at the class path root; returns null when neither
	 * exists.
	 */
	private static UIProperties load(String file) throws Exception {
		try (InputStream in = UITestView.class.getResourceAsStream(UITestView.class.getResource("/ui/" + file) != null ? "/ui/" + file : "/" + file)) {
			if (in == null)
				return null;
			UIProperties p = new UIProperties();
			p.load(in, "UTF-8");
			return p;
		}
	}

	/**
	 * The delegate and factory are set before installUI and init; the final paint lays the
	 * controls out before a test sends input.
	 */
	public UITestView() throws Exception {
		super(400, 300);
		GameHelper.setDelegate(DELEGATE);
		setControlFactory(new AppsControlFactory());
		installUI();
		init();
		paint();
	}

	@Override
	public String getUIFile() {
		return "controls.ui";
	}

	@Override
	public Control createControlImpl(String type, String name, UIProperties ui, UIProperties text) {
		return null;
	}

	/**
	 * Lays out and paints the view into an image, as the frame does each frame.
	 */
	public void paint() {
		paint(this, 400, 300);
	}

	/**
	 * Paints the view into a new transparent ARGB image of the given size and returns it for pixel
	 * checks.
	 */
	public static BufferedImage paint(View v, int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		v.paint(new AWTGraphicContext(img.createGraphics()));
		return img;
	}

	public void press(int x, int y, int clicks) {
		mousePressed(mouse(MouseEvent.MOUSE_PRESSED, x, y, clicks, 0));
	}

	public void drag(int x, int y) {
		mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, x, y, 0, 0));
	}

	public void release(int x, int y) {
		// The release reports one click, as a real click's release does.
		mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, x, y, 1, 0));
	}

	public void click(int x, int y, int modifiers) {
		mouseClicked(mouse(MouseEvent.MOUSE_CLICKED, x, y, 1, modifiers));
	}

	public void key(int code, int modifiers) {
		keyPressed(new KeyEvent(getContainer(), KeyEvent.KEY_PRESSED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED));
	}

	/**
	 * Sends one key-typed event per character, with no modifiers.
	 */
	public void type(String s) {
		for (char c : s.toCharArray())
			keyTyped(new KeyEvent(getContainer(), KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
	}

	/**
	 * Every event is from the first button, with its down mask added to the given modifiers, at
	 * time 0 and not a popup trigger.
	 */
	private MouseEvent mouse(int id, int x, int y, int clicks, int modifiers) {
		return new MouseEvent(getContainer(), id, 0, modifiers | InputEvent.BUTTON1_DOWN_MASK, x, y, clicks, false, MouseEvent.BUTTON1);
	}
}
