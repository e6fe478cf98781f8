/*
 * Checks a View built from the panel.ui resource: which controls the factory makes, layout by
 * constraints, groups and modal layers, mouse routing to controls and to registered mouse actions,
 * painting, the dialog manager's alerts and yes/no questions, HTML text, tool tips and sprite
 * animations. Before each test a proxy GameHelper delegate is installed that serves UI files from
 * the test classpath and a small plain image for every loadImage call. Only then is a fresh
 * PanelView built and its UI installed, so each test starts from the same five controls. Mouse
 * input goes through mouse and click, which feed AWT events straight into the view's handlers. The
 * dialog tests that ask from other threads poll for the dialog's controls or text before they
 * click, because a blocking question returns only once it is answered.
 */
package com.ralretia.applet;

import static org.junit.jupiter.api.Assertions.*;

import com.ralretia.application.AppsControlFactory;
import com.ralretia.gamelib.awt.AWTGraphicContext;
import com.ralretia.gamelib.awt.AWTMouseEvent;
import com.ralretia.gamelib.awt.AWTPixmap;
import com.ralretia.ui.controls.ListControl;
import com.ralretia.util.UIProperties;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.event.MouseEvent;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;

class ViewTest {

	/** A view of panel.ui whose controls all come from the factory; it records its actions. */
	static class PanelView extends View {
		/**
		 * Each action name the view hands on, recorded after the View's own handling and in
		 * arrival order, so tests can compare it with an exact list.
		 */
		final List<String> actions = new ArrayList<String>();

		PanelView() {
			// The view is 200 by 100, the same size as the images the paint tests draw into.
			super(200, 100);
			// Set here, before installUI runs in install(), so the controls listed in panel.ui are
			// made by this factory.
			setControlFactory(new AppsControlFactory());
		}

		@Override
		public String getUIFile() {
			return "panel.ui";
		}

		@Override
		public Control createControlImpl(String type, String name, UIProperties ui, UIProperties text) {
			// Returning null gives the view no control types of its own, so every control must
			// come from the factory.
			return null;
		}

		@Override
		public void actionPerformed(Object source, String action, InputEvent e) {
			// The super call keeps the View's own handling, which the dialog tests rely on; the
			// name is recorded only after it returns.
			super.actionPerformed(source, action, e);
			actions.add(action);
		}
	}

	/** A control that counts presses, or starts a mouse action when it has one. */
	static class Probe extends Control {
		/**
		 * Counts every press that reaches this control, whether or not the control claims it.
		 */
		int presses;
		/**
		 * When null, a press is counted but not claimed, and mousePressed returns false.
		 */
		View.MouseAction action;

		Probe(View v, String name, Rectangle r) {
			super(v, name, v.getProperties(), v.getStrings());
			// The zone is set directly, so the probe covers exactly this rectangle without any
			// layout constraint.
			fZone = r;
		}

		@Override
		public boolean mousePressed(MouseEvent e) {
			presses++;
			// Returns true only when there is an action and the view accepts it; the same action
			// then sees the drag and the release, as the selection test shows.
			return action != null && fView.registerMouseAction(action, e);
		}
	}

	PanelView view;

	@BeforeEach
	void install() throws Exception {
		// getUI is answered by loading the named resource from the test classpath as UTF-8, and
		// loadImage by a new 10 by 10 image filled with the graphics' default colour.
		GameHelper.setDelegate((GameHelper.Delegate) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { GameHelper.Delegate.class }, (p, m, a) -> {
					if (m.getName().equals("getUI")) {
						UIProperties ui = new UIProperties();
						ui.load(ViewTest.class.getResourceAsStream((String) a[0]), "UTF-8");
						return ui;
					}
					if (m.getName().equals("loadImage")) {
						BufferedImage white = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
						white.getGraphics().fillRect(0, 0, 10, 10);
						return new AWTPixmap(white);
					}
					// Every other call returns false where the method returns boolean, because a
					// null returned by a proxy for a primitive result would throw; all others get
					// null.
					return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
				}));
		// The delegate is set first so that the view built here, and its installUI, see this
		// proxy.
		view = new PanelView();
		view.installUI();
	}

	static MouseEvent mouse(int id, int x, int y) {
		// A left-button event with the button held, one click and no popup flag, on a throwaway
		// Canvas source; only the id and the position vary.
		return new MouseEvent(new Canvas(), id, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1);
	}

	@Test
	void controlsAreBuiltFromTheUIFileAndAnUnknownTypeIsSkipped() {
		assertTrue(view.getControlByName("back") instanceof SolidBackgroundControl);
		assertTrue(view.getControlByName("back").getControlUI() instanceof SolidRectangleControlUI);
		assertTrue(view.getControlByName("title") instanceof StaticTextControl);
		assertTrue(view.getControlByName("ok") instanceof ButtonControl);
		assertTrue(view.getControlByName("logo") instanceof ImageControl);
		assertTrue(view.getControlByName("names") instanceof ListControl);
		// An unknown type yields no control: the name looked up here is absent, and only the five
		// controls above are counted.
		assertNull(view.getControlByName("ghost"));
		assertEquals(5, view.getControls().size());
	}

	@Test
	void layoutPlacesControlsByTheirConstraints() {
		view.layout();
		assertEquals(new Rectangle(10, 0, 180, 20), view.getControlByName("back").getBounds());
		assertEquals(new Rectangle(80, 25, 40, 12), view.getControlByName("title").getBounds());

		// Tying back's top to 30 below the container's top moves back from y 0 to y 30, and title
		// follows it by the same 30, from 25 to 55.
		view.addConstraint("back", "top", "top, 30, _container");
		view.layout();
		assertEquals(55, view.getControlByName("title").getBounds().y);
	}

	@Test
	void groupsAreShownHiddenAndMadeModal() {
		// The group's two controls include title and back: hiding the group hides title, and
		// showing it again shows back.
		assertEquals(2, view.getGroup("dialog").size());
		view.setGroupVisible("dialog", false);
		assertFalse(view.getControlByName("title").isVisible());
		view.setGroupVisible("dialog", true);
		assertTrue(view.getControlByName("back").isVisible());

		// The probe covers the whole view, so a press at (5, 90), clear of the dialog's controls,
		// reaches it.
		Probe under = new Probe(view, "under", new Rectangle(0, 0, 200, 100));
		view.addControl(under);
		view.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 5, 90));
		assertEquals(1, under.presses);
		// With the dialog on layer 8 and 8 made the modal layer, the next press is kept from the
		// probe below even though it misses every dialog control; resetting the modal layer lets
		// the third press through.
		view.changeGroupLayer("dialog", 8);
		view.setModalLayer(8);
		assertEquals(8, view.getControlByName("back").getLayer());
		view.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 5, 90));
		assertEquals(1, under.presses);
		view.resetModalLayer();
		view.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 5, 90));
		assertEquals(2, under.presses);
	}

	@Test
	void aMouseActionFollowsThePressTheDragAndTheRelease() {
		List<Integer> fired = new ArrayList<Integer>();
		Selectable items = new Selectable() {
			int selected = -1;
			// Maps x from 0 to 49 onto items 0 to 4, ten pixels each, and anything else to -1; for
			// example x 15 gives item 1 and x 35 gives item 3.
			public int hit(Point p) { return p.x >= 0 && p.x < 50 ? p.x / 10 : -1; }
			public void select(int i) { selected = i; }
			public void deselect(int i) { selected = -1; }
			public boolean canSelect(int i) { return true; }
			public void fire(int i) { fired.add(i); }
			public boolean isSelected(int i) { return selected == i; }
		};
		// The probe spans x 0 to 49 and y 60 to 69, so every event below at y 65 lies on its row.
		Probe list = new Probe(view, "list", new Rectangle(0, 60, 50, 10));
		list.action = new SelectionMouseAction(items);
		view.addControl(list);

		// the frame's gamelib events reach the same handlers
		view.mousePressed(new AWTMouseEvent(mouse(MouseEvent.MOUSE_PRESSED, 15, 65), 0));
		// The press selects the item under it without firing; the drag moves the selection to item
		// 3, and only the release fires, with x 36 still mapping to item 3.
		assertTrue(items.isSelected(1));
		view.mouseDragged(new AWTMouseEvent(mouse(MouseEvent.MOUSE_DRAGGED, 35, 65), 0));
		assertTrue(items.isSelected(3));
		assertTrue(fired.isEmpty());
		view.mouseReleased(new AWTMouseEvent(mouse(MouseEvent.MOUSE_RELEASED, 36, 65), 0));
		assertEquals(List.of(3), fired);

		// released off every item: fire(-1)
		view.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 5, 65));
		// A release at x 120, outside every item, fires -1 instead of item 0, where the press was.
		view.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, 120, 65));
		assertEquals(List.of(3, -1), fired);
	}

	void click(int x, int y) {
		// A press and a release at the same point, making one full click.
		view.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, x, y));
		view.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, x, y));
	}

	@Test
	void paintDrawsTheLaidOutControlsAndAClickOnTheButtonReachesActionPerformed() {
		// A fresh RGB image starts with every pixel at zero, so anything the view does not paint
		// reads back as black.
		BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		view.paint(new AWTGraphicContext(img.createGraphics()));
		// (100, 10) lies inside back, laid out at x 10 to 189 and y 0 to 19, while (5, 10) lies
		// left of it.
		assertEquals(Color.BLUE.getRGB(), img.getRGB(100, 10));
		assertEquals(Color.BLACK.getRGB(), img.getRGB(5, 10));
		assertEquals(Color.WHITE.getRGB(), img.getRGB(155, 45));

		// A click at (25, 45) on the button reports "ok.pressed" once; a click at (25, 80) hits
		// nothing that reports an action, so the list keeps one entry.
		click(25, 45);
		assertEquals(List.of("ok.pressed"), view.actions);
		click(25, 80);
		assertEquals(1, view.actions.size());
	}

	@Test
	void aListCutsAWordWiderThanItsColumnIntoPieces() {
		ListControl names = (ListControl) view.getControlByName("names");
		// At column width 0 the word is cut into pieces joined by spaces; removing the spaces must
		// give back every letter, in order.
		assertEquals("hello", names.getWrappedText("hello", 0).replace(" ", ""));
	}

	@Test
	void dialogsCallBackWithTheAnswer() throws Exception {
		DialogManager dialogs = view.getDialogManager();
		List<String> alerts = new ArrayList<String>();
		// alertNoWait returns at once with the message text set; Enter pressed and released must
		// close it, run the callback once and empty the dialogbox group.
		dialogs.alertNoWait("Title", "Text", () -> alerts.add("closed"));
		assertEquals("Text", ((TextControl) view.getControlByName("dialogBox.message")).getText());
		view.keyPressed(new KeyEvent(new Canvas(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		view.keyReleased(new KeyEvent(new Canvas(), KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		assertEquals(List.of("closed"), alerts);
		assertFalse(dialogs.isDialogShown());
		assertTrue(view.getGroup("dialogbox").isEmpty());

		// Capacity 2 holds both answers, which are read with poll and a timeout in case they come
		// later.
		BlockingQueue<Boolean> answers = new ArrayBlockingQueue<Boolean>(2);
		for (int x : new int[] { 120, 70 }) {
			dialogs.yesno("Title", "Sure?", answers::add);
			// Waits up to about 5 s, in 10 ms steps, until the group holds four controls, so the
			// click lands on a built button; x 120 answers yes and x 70 answers no, giving TRUE
			// and then FALSE.
			for (int i = 0; i < 500 && view.getGroup("dialogbox").size() < 4; i++)
				Thread.sleep(10);
			click(x, 65);
		}
		assertEquals(Boolean.TRUE, answers.poll(5, TimeUnit.SECONDS));
		assertEquals(Boolean.FALSE, answers.poll(5, TimeUnit.SECONDS));
		// containsAll is used because the view may record other actions too.
		assertTrue(view.actions.containsAll(List.of("alert.ok", "yesno.yes", "yesno.no")));
	}

	@Test
	void theControlKeyNamesTheFactoryTypeAndTheTypeKeyTheDefaults() {
		UIProperties ui = view.getProperties();
		// The .control key names the factory type; the .type key names the section whose keys,
		// here heading.layer = 3, give the control's defaults.
		ui.put("t1.control", "text");
		ui.put("t1.type", "heading");
		ui.put("heading.layer", "3");
		Control t1 = view.createControl("t1.control", View.CONTROL_SUFFIX);
		assertTrue(t1 instanceof StaticTextControl);
		assertEquals("heading", t1.getType());
		assertEquals(3, t1.getLayer());
	}

	/** The dialog is up once its text is set. */
	void waitForQuestion(String text) throws InterruptedException {
		// Polls up to 500 times at 10 ms for the message control to hold the text; on timeout it
		// returns quietly and the following click or assertion fails instead.
		for (int i = 0; i < 500 && !(view.getControlByName("dialogBox.message") instanceof TextControl
				&& text.equals(((TextControl) view.getControlByName("dialogBox.message")).getText())); i++)
			Thread.sleep(10);
	}

	@Test
	void aBlockingYesNoReturnsTheAnswerClickedAndCallsNoEarlierCallback() throws Exception {
		List<Boolean> called = new ArrayList<Boolean>();
		// A callback question is shown first; the pass with answer false never runs its FutureTask
		// and clicks no at x 70, which answers that question.
		view.getDialogManager().yesno("Title", "First?", called::add);
		for (boolean answer : new boolean[] { false, true }) {
			FutureTask<Boolean> asked = new FutureTask<Boolean>(() -> view.getDialogManager().yesno("Title", "Sure?"));
			// The true pass asks a blocking question on its own thread, since yesno without a
			// callback waits for the answer; the yes click at x 120 must end it with true.
			if (answer)
				new Thread(asked).start();
			waitForQuestion(answer ? "Sure?" : "First?");
			click(answer ? 120 : 70, 65);
			if (answer)
				assertTrue(asked.get(5, TimeUnit.SECONDS));
		}
		// Only the first answer reached the callback, so the blocking question's yes went to its
		// own caller alone.
		assertEquals(List.of(false), called);
	}

	@Test
	void aSecondQuestionAskedWhileOneIsShownLeavesTheAnswerToTheFirstCallback() throws Exception {
		BlockingQueue<String> called = new ArrayBlockingQueue<String>(2);
		view.getDialogManager().yesno("Title", "First?", a -> called.add("first " + a));
		waitForQuestion("First?");
		// Asked while the first question is still shown; the yes click must reach the first
		// callback as "first true".
		view.getDialogManager().yesno("Title", "Second?", a -> called.add("second " + a));
		click(120, 65);
		assertEquals("first true", called.poll(5, TimeUnit.SECONDS));
	}

	@Test
	void answeringAYesNoAlsoWakesAThreadWaitingOnADialog() throws Exception {
		DialogManager dialogs = view.getDialogManager();
		// dialog returns true and the dialog stays up; waitDialog then blocks on its own thread.
		assertTrue(dialogs.dialog("Title", true, view.getProperties(), ".alert_control"));
		FutureTask<Boolean> waiting = new FutureTask<Boolean>(dialogs::waitDialog);
		new Thread(waiting).start();
		FutureTask<Boolean> asked = new FutureTask<Boolean>(() -> dialogs.yesno("Title", "Sure?"));
		new Thread(asked).start();
		// The blocking question can be answered once its left text button exists; x 70 clicks no,
		// so asked gives false, and the waiting task must also finish within 5 s.
		for (int i = 0; i < 500 && view.getControlByName("dialogBox.left.textbutton") == null; i++)
			Thread.sleep(10);
		click(70, 65);
		assertFalse(asked.get(5, TimeUnit.SECONDS));
		waiting.get(5, TimeUnit.SECONDS);
	}

	/** Laid out at first in a wider place, then in its own, the bold word is cut to stay inside. */
	@Test
	void htmlTextIsPreparedInItsBoldFontForTheSizeTheLayoutGivesIt() {
		BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		String word = "W".repeat(24);
		int width = g.getFontMetrics().stringWidth(word) + 16; // the plain word fits, the bold one does not
		view.getProperties().put("html.control", "htmltext");
		// draw.r gives the control its rectangle, at 0,0 with the computed width and 60 high.
		view.getProperties().put("html.draw.r", "0,0," + width + ",60");
		HTMLControl html = (HTMLControl) view.createControl("html.control", View.CONTROL_SUFFIX);
		view.addControl(html);
		html.setText("<b>" + word + "</b>");
		view.paint(new AWTGraphicContext(g));
		// Painted once at that width, set to 400 wide, then painted twice more, every prepared
		// node must still end within the first width.
		html.setBounds(0, 0, 400, 60);
		for (int i = 0; i < 2; i++)
			view.paint(new AWTGraphicContext(g));
		for (Object n : html.fPreparedHTMLText)
			assertTrue(((HTMLText.Node) n).fWhere.getMaxX() <= width, ((HTMLText.Node) n).fWhere + " in " + width);
	}

	@Test
	@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
	void aToolTipIsShownOnTheDialogItsOwnerSitsIn() {
		// A real Dialog with no owner frame that holds the owner canvas; the test runs only when
		// DISPLAY is set, since AWT windows need a display.
		Dialog dialog = new Dialog((Frame) null);
		Canvas owner = new Canvas();
		dialog.add(owner);
		ToolTip tip = new ToolTip("tip", owner, new Font("Dialog", Font.PLAIN, 12));
		tip.addToolTip(0, 0, null);
		// The tip's parent must be the dialog the owner sits in; dispose then frees the dialog's
		// native resources.
		assertSame(dialog, tip.getParent());
		dialog.dispose();
	}

	@Test
	void aSpriteAnimationEndsWithItsSpriteAtTheLastCommandsValues() {
		// One sprite at (0, 0), moved over 60 steps to (120, 60) and then scaled over 10 steps
		// from 1 to 2.
		NewSprite s = new NewSprite(null, 0, 0);
		SpriteAnimation a = new SpriteAnimation(List.of(s), new SpriteAnimation.Command[] {
				new TranslateCommand(60, new Point(0, 0), new Point(120, 60)), new ScaleCommand(10, 1f, 2f) });
		int frame = 1;
		// Counts frames until nextFrame returns false; the cap of 1000 keeps the loop finite if it
		// never does.
		while (a.nextFrame(null, frame) && frame < 1000)
			frame++;
		assertEquals(73, frame); // 60 steps and the last, 10 and the last, then the end
		// After the last frame the sprite holds the final values of both commands.
		assertEquals(new Point(120, 60), new Point(s.getX(), s.getY()));
		assertEquals(2f, s.getScale());
	}
}
