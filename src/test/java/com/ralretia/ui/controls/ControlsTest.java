/*
 * Exercises the controls of a test view built from a UI file, driving them only through the view's
 * synthetic mouse, wheel and key input and then checking control state or painted pixels. The
 * coordinates passed to press, drag, release and click are view pixels that land on control
 * positions laid out by that UI file. Table tests back the list control with GlazedLists sorted or
 * plain event lists described by a shared two-column format. The animation tests install a 5 ms
 * scheduled timing source as the Animator default before building animators, and dispose it in a
 * finally block so its executor does not outlive the test.
 */
package com.ralretia.ui.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralretia.applet.Control;
import com.ralretia.applet.ImageControl;
import com.ralretia.applet.TextButtonControl;
import com.ralretia.applet.TextStateButtonControl;
import com.ralretia.applet.View;
import com.ralretia.gamelib.GraphicToolkit;
import com.ralretia.gamelib.awt.AWTGraphicContext;
import com.ralretia.ui.TextfieldMatcherEditor;
import com.ralretia.ui.animations.ControlAnimations;
import com.ralretia.ui.animations.ImageControlAnimations;
import com.ralretia.ui.animations.SuccessiveSequence;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.gui.AbstractTableComparatorChooser;
import ca.odell.glazedlists.gui.TableFormat;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.DefaultListSelectionModel;
import javax.swing.SpinnerNumberModel;

import javax.imageio.ImageIO;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.jdesktop.core.animation.timing.sources.ScheduledExecutorTimingSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The ui.controls of a view built from a UI file, used through the view's input. */
class ControlsTest {

	/**
	 * Two-column format for string-array rows: column 0 is headed "name" and column 1 "score",
	 * each 50 wide with a minimum of 10 and left aligned.
	 */
	static class Format implements TableFormat<String[]>, DOWTableFormat {
		public int getColumnCount() { return 2; }
		public String getColumnName(int c) { return c == 0 ? "name" : "score"; }
		/**
		 * The column index is used directly as the array index, so each row needs at least two
		 * elements.
		 */
		public Object getColumnValue(String[] row, int c) { return row[c]; }
		public int getColumnSize(int i) { return 50; }
		public int getMinColumnSize(int c) { return 10; }
		public EventListModel.Orientation getColumnOrientation(int i) { return EventListModel.Orientation.LEFT; }
	}

	@Test
	void tableSortsOnHeaderClickAndSelectsTheClickedRow() throws Exception {
		UITestView v = new UITestView();
		EventListControl table = (EventListControl) v.getControlByName("table");
		SortedList<String[]> rows = new SortedList<>(GlazedLists.eventListOf(
				new String[] { "carol", "3" }, new String[] { "alice", "1" }, new String[] { "bob", "2" }), null);
		table.setModel(new EventListModel<>(rows, new Format()), new DefaultListSelectionModel());
		// Installs single-column sorting on the table's header, so each header click sorts the
		// shared sorted list by the clicked column.
		TableComparatorChooser.install(table, rows, AbstractTableComparatorChooser.SINGLE_COLUMN, new Format());
		v.paint();

		v.click(50, 15, 0); // header of the name column (header and rows are 30 high)
		assertEquals("alice bob carol", names(rows));
		// With a 30 pixel header and 30 pixel rows, y=75 falls in (75-30)/30 = row 1, which is
		// "bob" once the list is sorted by name.
		v.press(50, 75, 1);
		v.release(50, 75);
		assertEquals(1, table.getSelectedRow());
		assertEquals("bob", rows.get(table.getSelectedRow())[0]);
		v.click(50, 15, 0);
		// A second click on the same header reverses the sort.
		assertEquals("carol bob alice", names(rows));
		v.paint();
	}

	/** Away from the view's corner, the cells are drawn in the list's zone and the clip is the default again. */
	@Test
	void aListPaintsItsRowsInItsZoneAndLeavesTheDefaultClip() throws Exception {
		UITestView v = new UITestView();
		EventListControl table = (EventListControl) v.getControlByName("table");
		table.setModel(new EventListModel<>(GlazedLists.<String[]>eventListOf(new String[] { "WWWW", "1" }), new Format()), new DefaultListSelectionModel());
		table.setBounds(100, 50, 200, 150);
		BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB);
		AWTGraphicContext g = new AWTGraphicContext(img.createGraphics());
		// A known default clip lets the test check that painting the list puts the clip back to it
		// afterwards.
		g.setDefaultClip(0, 0, 400, 300);
		table.paint(g);
		assertEquals(new java.awt.Rectangle(0, 0, 400, 300), g.getClip());
		java.util.Set<Integer> colours = new java.util.HashSet<Integer>();
		// Samples a horizontal line through the first row; more than one colour there means the
		// cell text was drawn inside the list's zone and not clipped away.
		for (int x = 101; x < 145; x++)
			colours.add(img.getRGB(x, 95)); // through the text of the first row (rows from 80)
		assertTrue(colours.size() > 1);
	}

	/**
	 * Joins the first element of each row, in the list's current order, with single spaces.
	 */
	private static String names(SortedList<String[]> rows) {
		StringBuilder b = new StringBuilder();
		for (String[] r : rows)
			b.append(b.length() == 0 ? "" : " ").append(r[0]);
		return b.toString();
	}

	@Test
	void tableScrollsWithTheWheelAndItsScrollbar() throws Exception {
		UITestView v = new UITestView();
		EventListControl table = (EventListControl) v.getControlByName("table");
		ScrollbarControl scroll = (ScrollbarControl) v.getControlByName("scroll");
		EventList<String[]> rows = GlazedLists.eventListOf();
		for (int i = 0; i < 10; i++)
			rows.add(new String[] { "p" + i, "" + i });
		table.setModel(new EventListModel<>(rows, new Format()), new DefaultListSelectionModel());
		v.paint(); // 4 lines show; the scrollbar now spans the 10 rows, 16 pixels a row
		// The wheel event carries a unit scroll amount of 1 and a rotation of 3, which is expected
		// to move the first visible row from 0 to 3.
		v.mouseWheelMoved(new MouseWheelEvent(v.getContainer(), MouseEvent.MOUSE_WHEEL, 0, 0, 50, 75, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 3));
		assertEquals(3, table.getFirstVisibleRow());
		assertEquals(3, scroll.getValue());
		// Pressing on the thumb and dragging 32 pixels at 16 pixels a row moves two rows, from 3
		// to 5.
		v.press(305, 70, 1); // the thumb spans y 68..132
		v.drag(305, 102);
		v.release(305, 102);
		assertEquals(5, table.getFirstVisibleRow());
		// A rotation of 9 would reach row 14, but the first visible row stops at 10 rows less 4
		// shown, that is 6.
		v.mouseWheelMoved(new MouseWheelEvent(v.getContainer(), MouseEvent.MOUSE_WHEEL, 0, 0, 50, 75, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 9));
		assertEquals(6, table.getFirstVisibleRow()); // the last full page
	}

	@Test
	void emptyTableIgnoresSelection() throws Exception {
		UITestView v = new UITestView();
		EventListControl table = (EventListControl) v.getControlByName("table");
		table.setModel(new EventListModel<>(new SortedList<>(GlazedLists.<String[]>eventListOf(), null), new Format()),
				new DefaultListSelectionModel());
		v.paint();
		// With no rows, selecting index 0, clicking where a row would be and scrolling to the end
		// all leave no selection and the first visible row at 0.
		table.select(0);
		v.press(50, 45, 1);
		v.release(50, 45);
		table.scrollToEnd();
		assertEquals(-1, table.getSelectedRow());
		assertEquals(0, table.getFirstVisibleRow());
	}

	@Test
	void textFieldEditsWithKeysAndCompletes() throws Exception {
		UITestView v = new UITestView();
		TextFieldControl field = (TextFieldControl) v.getControlByName("field");
		v.press(10, 170, 1); // takes the focus
		v.release(10, 170);
		// After typing the ten characters the caret is at 10; seven Left presses bring it to 3,
		// between "hel" and "o", where the missing "l" goes.
		v.type("helo world");
		for (int i = 0; i < 7; i++)
			v.key(KeyEvent.VK_LEFT, 0);
		v.type("l");
		assertEquals("hello world", field.getText());
		v.key(KeyEvent.VK_END, 0);
		// From the end, two Shift+Left presses select the last two characters, "ld".
		v.key(KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK);
		v.key(KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK);
		assertEquals("ld", field.getSelectedText());
		// Backspace removes the selection, leaving "hello wor"; Home then Delete removes the
		// leading "h".
		v.key(KeyEvent.VK_BACK_SPACE, 0);
		v.key(KeyEvent.VK_HOME, 0);
		v.key(KeyEvent.VK_DELETE, 0);
		assertEquals("ello wor", field.getText());

		// The listener completes the word after the last space: it replaces "wor" with "worldwide"
		// and returns no completion for any other word.
		field.addCompletionListener(e -> {
			String s = e.getText().toString();
			// lastIndexOf gives -1 when there is no space, so the word then starts at 0.
			int start = s.lastIndexOf(' ') + 1;
			return "wor".equals(s.substring(start)) ? new Completion(start, s.length(), "worldwide", null) : null;
		});
		v.key(KeyEvent.VK_END, 0);
		// Ctrl+Space asks the completion listeners for a completion at the caret.
		v.key(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK);
		assertEquals("ello worldwide", field.getText());
		// The caret ends after the inserted text: "ello worldwide" is 4 + 1 + 9 = 14 characters.
		assertEquals(14, field.getCaretPosition());
	}

	/** A click sets the selection's anchor; deleting characters drops it, so Shift+Left selects from the caret. */
	@Test
	void textFieldSelectsFromTheCaretAfterBackspacesFollowingAClick() throws Exception {
		UITestView v = new UITestView();
		TextFieldControl field = (TextFieldControl) v.getControlByName("field");
		v.press(10, 170, 1);
		v.release(10, 170);
		v.type("hello world");
		v.press(190, 170, 1); // past the end of the text
		v.release(190, 170);
		for (int i = 0; i < 3; i++)
			v.key(KeyEvent.VK_BACK_SPACE, 0);
		v.key(KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK);
		assertEquals("o", field.getSelectedText());
		v.paint();
	}

	@Test
	void textFieldScrolledToItsEndIsTypedOverWhenAllIsSelected() throws Exception {
		UITestView v = new UITestView();
		TextFieldControl field = (TextFieldControl) v.getControlByName("field");
		v.press(10, 170, 1);
		v.release(10, 170);
		v.type("a long line that is much wider than the field it is typed in");
		field.selectAll();
		// Typing with all selected replaces the whole text, and the paint afterwards runs once the
		// long, scrolled line has shrunk to one character.
		v.type("b");
		v.paint();
		assertEquals("b", field.getText());
	}

	@Test
	void textFieldFiltersAList() throws Exception {
		UITestView v = new UITestView();
		TextFieldControl field = (TextFieldControl) v.getControlByName("field");
		// The matcher editor filters the list by the field's text, matching each element's
		// toString.
		FilterList<String> names = new FilterList<>(GlazedLists.eventListOf("alice", "bob", "bobby", "carol"),
				new TextfieldMatcherEditor<String>(field, GlazedLists.toStringTextFilterator()));
		v.press(10, 170, 1);
		v.release(10, 170);
		v.type("bo");
		assertEquals("[bob, bobby]", names.toString());
		v.key(KeyEvent.VK_BACK_SPACE, 0);
		v.key(KeyEvent.VK_BACK_SPACE, 0);
		// Deleting both typed characters empties the filter text, so all four names show again.
		assertEquals(4, names.size());
	}

	@Test
	void scrollbarThumbDragSetsTheValue() throws Exception {
		UITestView v = new UITestView();
		ScrollbarControl scroll = (ScrollbarControl) v.getControlByName("scroll");
		// range 20..120 on a 160 pixel track from y=20: 1.6 pixels a unit
		v.press(305, 25, 1);
		v.drag(305, 105);
		v.release(305, 105);
		assertEquals(70, scroll.getValue());
		v.press(305, 105, 1); // the thumb now starts at y=100
		// Dragging far past the track's end stops at 110, the maximum of 120 less a visible amount
		// of 10.
		v.drag(305, 400);
		v.release(305, 400);
		assertEquals(110, scroll.getValue()); // max less the visible amount
	}

	@Test
	void sliderStaysWithinItsBounds() throws Exception {
		UITestView v = new UITestView();
		SliderControl slider = (SliderControl) v.getControlByName("slider");
		Point thumb = slider.fThumbRect.getLocation();
		v.press(thumb.x + 2, 205, 1);
		// Dragging the thumb 500 pixels right stops at the slider's maximum of 50.
		v.drag(thumb.x + 2 + 500, 205);
		v.release(thumb.x + 2 + 500, 205);
		assertEquals(50f, slider.getValue());
		v.press(2, 205, 1); // left of the thumb: a tenth of the range down
		v.release(2, 205);
		assertEquals(45f, slider.getValue());
		// A negative value is held at the minimum of 0.
		slider.setValue(-3);
		assertEquals(0f, slider.getValue());
		// before any layout, 10 of 0..50 over the 200 wide zone less the 10 wide thumb
		assertEquals(38, ((SliderControl) v.createControl("slider.control", View.CONTROL_SUFFIX)).fThumbRect.x);
	}

	@Test
	void spinnerStepsWithinItsModelBounds() throws Exception {
		UITestView v = new UITestView();
		SpinnerControl spin = (SpinnerControl) v.getControlByName("spin");
		// Starts at 1 within 0..3 stepping by 1, so four "+" presses stop at 3 and five "-"
		// presses stop at 0.
		spin.setModel(new SpinnerNumberModel(1, 0, 3, 1));
		for (int i = 0; i < 4; i++) { // "+" at x 300..320
			v.press(310, 260, 1);
			v.release(310, 260);
		}
		assertEquals(3, spin.getModel().getValue());
		for (int i = 0; i < 5; i++) { // "-" at x 220..240
			v.press(230, 260, 1);
			v.release(230, 260);
		}
		assertEquals(0, spin.getModel().getValue());
		v.paint();
	}

	@Test
	void loadedImageKeepsItsImageWhenTheFileIsMissing() throws Exception {
		UITestView v = new UITestView(); // no image library: paths are relative to "."
		LoadedImageControl disk = (LoadedImageControl) v.getControlByName("disk");
		disk.setImage("target/missing.png");
		assertNull(disk.getImage());
		// A 6x4 picture differs from the 10x10 pictures the test view's delegate makes, so a width
		// of 6 shows this file was read.
		ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", new File("target/pic.png"));
		GraphicToolkit.setup(0);
		disk.setImage("target/pic.png");
		assertEquals(6, disk.getImage().getWidth());
	}

	@Test
	void aFileImageControlGetsThePixmapLookAndShowsItsImage() throws Exception {
		FileImageControl file = (FileImageControl) new UITestView().getControlByName("file");
		file.setImage("frame.png");
		// The name ends in ".png", so the test view's delegate gives a 10x10 picture.
		assertEquals(10, file.getImage().getWidth());
	}

	@Test
	void animationsFadeAndMoveAControlToTheirEnd() throws Exception {
		// Ticks every 5 ms; it has to be the default before the animators are built so they run on
		// it.
		ScheduledExecutorTimingSource ts = new ScheduledExecutorTimingSource(5, TimeUnit.MILLISECONDS);
		ts.init();
		Animator.setDefaultTimingSource(ts);
		try {
			UITestView v = new UITestView();
			Control c = v.getControlByName("fade");
			// The fade and the move run at the same time on one control; each await blocks until
			// that animator ends.
			Animator fade = ControlAnimations.fadeOut(c, 100, TimeUnit.MILLISECONDS);
			Animator move = ControlAnimations.move(c, 100, new Point(0, 230), new Point(120, 40));
			fade.start();
			move.start();
			fade.await();
			move.await();
			v.paint();
			assertEquals(0f, c.getAlpha());
			assertTrue(c.isCompletelyTransparent());
			assertEquals(new Point(120, 40), c.getBounds().getLocation());
		} finally {
			ts.dispose();
		}
	}

	@Test
	void labelsPaintInsideTheirControls() throws Exception {
		UITestView v = new UITestView();
		((TextStateButtonControl) v.getControlByName("check")).setText("MMMM"); // textpixmap look
		((TextButtonControl) v.getControlByName("label")).setText("MMMM"); // text look
		((TextButtonControl) v.getControlByName("free")).setText("MMMM"); // text look, no align
		// Paints into a transparent image, so any pixel with non-zero alpha in a control's
		// rectangle is drawn text.
		BufferedImage img = UITestView.paint(v, 400, 300);
		assertTrue(painted(img, new java.awt.Rectangle(210, 100, 80, 20)));
		assertTrue(painted(img, new java.awt.Rectangle(210, 120, 80, 20)));
		assertTrue(painted(img, new java.awt.Rectangle(210, 140, 80, 20)));
	}

	/**
	 * Scans every pixel of the rectangle and stops at the first one whose alpha byte is not zero.
	 */
	private static boolean painted(BufferedImage img, java.awt.Rectangle r) {
		for (int x = r.x; x < r.x + r.width; x++)
			for (int y = r.y; y < r.y + r.height; y++)
				if ((img.getRGB(x, y) >>> 24) != 0)
					return true;
		return false;
	}

	@Test
	@Timeout(10)
	void scaleAnimatesAnImageToTwiceItsSizeAndAFadeRunsAfterIt() throws Exception {
		ScheduledExecutorTimingSource ts = new ScheduledExecutorTimingSource(5, TimeUnit.MILLISECONDS);
		ts.init();
		Animator.setDefaultTimingSource(ts);
		try {
			UITestView v = new UITestView();
			ImageControl pic = (ImageControl) v.getControlByName("pic");
			// The scale and the fade run one after the other on the same image control, and the 10
			// second timeout ends the test if an await never returns.
			Animator scale = ImageControlAnimations.scale(pic, 2f, 100).build();
			scale.start();
			scale.await();
			Animator fade = ControlAnimations.fadeOut(pic, 100, TimeUnit.MILLISECONDS);
			fade.start();
			fade.await();
			assertEquals(2.0, pic.getScale(), 1e-6);
			assertEquals(0f, pic.getAlpha());
		} finally {
			ts.dispose();
		}
	}

	@Test
	@Timeout(10)
	void aSequenceChainedAfterAnAnimatorPlaysAllItsSteps() throws Exception {
		ScheduledExecutorTimingSource ts = new ScheduledExecutorTimingSource(5, TimeUnit.MILLISECONDS);
		ts.init();
		Animator.setDefaultTimingSource(ts);
		try {
			Control c = new UITestView().getControlByName("fade");
			// An animator with no targets that only takes 20 ms, used as the step the sequence
			// starts after.
			Animator before = new Animator.Builder().setDuration(20, TimeUnit.MILLISECONDS).build();
			Animator fade = ControlAnimations.fadeOut(c, 50, TimeUnit.MILLISECONDS);
			// Counted down when the fade ends, so the test can wait for the sequence's last step
			// with a time limit.
			CountDownLatch done = new CountDownLatch(1);
			fade.addTarget(new TimingTargetAdapter() {
				@Override
				public void end(Animator source) {
					done.countDown();
				}
			});
			// The sequence is a 20 ms pause and then the fade, started when the first animator
			// ends.
			SuccessiveSequence.newBuilder().withPause(20, TimeUnit.MILLISECONDS).with(fade).build().playAfter(before);
			before.start();
			assertTrue(done.await(2, TimeUnit.SECONDS)); // the fade, second step, plays too
			assertEquals(0f, c.getAlpha());
		} finally {
			ts.dispose();
		}
	}

	@Test
	void anEditorSetToEmptyTextTakesTypingAndBackspaceAtItsStartKeepsTheText() throws Exception {
		UITestView v = new UITestView();
		// Built directly rather than from the UI file, so the test gives it bounds and the view's
		// focus itself.
		EditorControl editor = new EditorControl(v, "editor", v.getProperties(), v.getStrings());
		editor.setBounds(0, 0, 200, 100);
		v.hasFocus(editor);
		editor.setText("");
		editor.keyTyped(new KeyEvent(v.getContainer(), KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'a'));
		// Typing into emptied text yields "a" followed by a line break.
		assertEquals("a\n", editor.getText());
		editor.keyPressed(new KeyEvent(v.getContainer(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_HOME, KeyEvent.CHAR_UNDEFINED));
		// A backspace at the very start has nothing before it to delete, so the text stays "a\n".
		editor.keyPressed(new KeyEvent(v.getContainer(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_BACK_SPACE, '\b'));
		assertEquals("a\n", editor.getText());
	}
}
