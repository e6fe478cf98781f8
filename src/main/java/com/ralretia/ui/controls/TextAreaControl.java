/*
 * Makes a multi-line text editor usable as a view control, with two scrollbars kept in step with
 * it. Almost every call is forwarded to one EditorControl, built on first use by getEditor from
 * the view and property files. The scrollbars are also built on first use, added to the view and
 * pinned to this control's edges. init connects things both ways. Moving a scrollbar changes the
 * editor's offset or top line. Changes the editor reports as properties reach bufferAdjusted,
 * which resets the scrollbars' ranges and visibility.
 */
package com.ralretia.ui.controls;

import com.ralretia.applet.Control;
import com.ralretia.applet.View;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.UIProperties;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.TextListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Holds no text state of its own: the editor owns text, selection, font, colours, visibility and
 * enabled state.
 */
public class TextAreaControl extends Control implements PropertyChangeListener {

	/**
	 * Created lazily by getEditor; after the constructor has run it is never null, since setRows
	 * already forces creation.
	 */
	private EditorControl fEditor = null;
	/**
	 * Not read here: word-wrap state is always taken from the editor.
	 */
	private boolean wordWrapMode = false;

	/**
	 * Each scrollbar is created lazily by its getter, and only once, so the view gets a single
	 * instance of each.
	 */
	private ScrollbarControl fHorizontalScroll;
	private ScrollbarControl fVerticalScroll;
	/**
	 * fUI and fText are passed to the editor and both scrollbars when they are created.
	 */
	private UIProperties fText;
	private UIProperties fUI;

	/**
	 * Create an editor Iniialize from a propety file.
	 * 
	 * @param father
	 *            Parent view
	 * @param name
	 *            Name of the control
	 * @param ui
	 *            Property file
	 * @param text
	 *            Text translation file
	 */
	public TextAreaControl(View father, String name, UIProperties ui, UIProperties text) {
		// fUI and fText must be assigned before the first getEditor call (inside setRows), because
		// getEditor passes them to the new editor.
		super(father, name, ui, text);
		fUI = ui;
		fText = text;
		// Sizes come from "<name>.rows" and "<name>.columns" in the UI properties. For a control
		// named "log" with neither key set, that gives 25 rows by 80 columns.
		setRows(fUI.getInt(getName() + ".rows", 25));
		setColumns(fUI.getInt(getName() + ".columns", 80));
		// Word wrap is turned on before init, so the first sync in init works with wrapped lines.
		setWordWrapMode(true);
		init();
	}

	public String getType() {
		return "textarea";
	}

	public boolean mousePressed(MouseEvent e) {
		return getEditor().mousePressed(e);
	}

	public void paint(GraphicContext g) {
		getEditor().paint(g);
	}

	/**
	 * Append a string
	 */
	public void append(String s) {
		getEditor().append(s);
	}

	/**
	 * Copy
	 */
	public void copy() {
		getEditor().copy();
	}

	/**
	 * Cut
	 */
	public void cut() {
		getEditor().cut();
	}

	/**
	 * Delete selected text
	 */
	public void deleteSelectedText() {
		getEditor().deleteSelectedText();
	}

	/**
	 * Lazy creation lets any delegating method be called first; the editor is built under this
	 * control's own name, so it reads the same property keys.
	 */
	private EditorControl getEditor() {
		if (fEditor == null)
			fEditor = new EditorControl(fView, getName(), fUI, fText);
		return fEditor;
	}

	/**
	 * Font
	 */
	public Font getFont() {
		return getEditor().getFont();
	}

	/**
	 * Starts hidden, with maximum and visible amount 0 and orientation 1, on this control's layer.
	 * It is constrained to hang just below the text area and span its full width.
	 */
	private ScrollbarControl getHorizontalScrollbar() {
		if (fHorizontalScroll == null) {
			fHorizontalScroll = new ScrollbarControl(fView, getName() + ".horizontal.scroll", fUI, fText);
			fHorizontalScroll.setMaximum(0);
			fHorizontalScroll.setVisibleAmount(0);
			fHorizontalScroll.setOrientation(1);
			fHorizontalScroll.setLayer(getLayer());
			fHorizontalScroll.setVisible(false);
			fView.addControl(fHorizontalScroll);
			fView.addControlConstraint(fHorizontalScroll, "top", "bottom,0," + getName());
			fView.addControlConstraint(fHorizontalScroll, "left", "left,0," + getName());
			fView.addControlConstraint(fHorizontalScroll, "right", "right,0," + getName());
		}
		return fHorizontalScroll;
	}

	/**
	 * Orientation 0. Its left edge is attached to the text area's right edge and its height
	 * matches the area, so it sits just outside on the right.
	 */
	private ScrollbarControl getVerticalScrollbar() {
		if (fVerticalScroll == null) {
			fVerticalScroll = new ScrollbarControl(fView, getName() + ".vertical.scroll", fUI, fText);
			fVerticalScroll.setMaximum(0);
			fVerticalScroll.setVisibleAmount(0);
			fVerticalScroll.setOrientation(0);
			fVerticalScroll.setLayer(getLayer());
			fVerticalScroll.setVisible(false);
			fView.addControl(fVerticalScroll);
			fView.addControlConstraint(fVerticalScroll, "left", "right,0," + getName());
			fView.addControlConstraint(fVerticalScroll, "top", "top,0," + getName());
			fView.addControlConstraint(fVerticalScroll, "bottom", "bottom,0," + getName());
		}
		return fVerticalScroll;
	}

	/**
	 * Get text
	 */
	public synchronized String getText() {
		return getEditor().getText();
	}

	private void init() {
		// Horizontal scrolling is in the editor's X offset units, the same units bufferAdjusted
		// uses for XOffset, visibleWidth and maxWidth.
		getHorizontalScrollbar().addAdjustmentListener(new AdjustmentListener() {

			public void adjustmentValueChanged(AdjustmentEvent e) {
				getEditor().setXOffset(getHorizontalScrollbar().getValue());
			}

		});
		// The vertical value is a line index. It becomes the editor's top line, mirroring
		// setValues(topLine, screenRows, 0, numberLines).
		getVerticalScrollbar().addAdjustmentListener(new AdjustmentListener() {

			public void adjustmentValueChanged(AdjustmentEvent e) {
				getEditor().setTopLine(getVerticalScrollbar().getValue());
			}

		});
		// From here on, editor property changes drive bufferAdjusted through propertyChange.
		getEditor().addPropertyChangeListener(this);
		getVerticalScrollbar().setValues(getEditor().getTopLine(), getEditor().getScreenRows(), 0,
				getEditor().getNumberLines());
		// With 40 lines and 25 screen rows the bar appears; with 25 or fewer it stays hidden.
		// Unlike bufferAdjusted, this first check ignores isVisible().
		getVerticalScrollbar().setVisible(getEditor().getNumberLines() > getEditor().getScreenRows());
	}

	/**
	 * Property changed
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Seven property names each trigger the same full rescan of both scrollbars. Events from
		// any source other than the editor are ignored.
		if (evt.getSource() == getEditor() && evt.getPropertyName().equals("XOffset")) {
			bufferAdjusted();
		}
		if (evt.getSource() == getEditor() && evt.getPropertyName().equals("maxWidth")) {
			bufferAdjusted();
		}
		if (evt.getSource() == getEditor() && evt.getPropertyName().equals("visibleWidth")) {
			bufferAdjusted();
		}
		if (evt.getSource() == getEditor() && evt.getPropertyName().equals("numberLines")) {
			bufferAdjusted();
		}
		if (evt.getSource() == getEditor() && evt.getPropertyName().equals("topLine")) {
			bufferAdjusted();
		}
		if (evt.getSource() == getEditor() && evt.getPropertyName().equals("screenColumns")) {
			bufferAdjusted();
		}
		if (evt.getSource() == getEditor() && evt.getPropertyName().equals("screenRows")) {
			bufferAdjusted();
		}
	}

	public boolean isEditable() {
		return getEditor().isEditable();
	}

	public void jumpToSelection() {
		getEditor().jumpToSelection();
	}

	/**
	 * After any adjustmentnent in the (wide,high) buffer, the scrollbars are
	 * upadted as well
	 */
	public void bufferAdjusted() {
		// Value is the top line, the thumb covers screenRows lines, and the range runs 0 to
		// numberLines.
		getVerticalScrollbar().setValues(getEditor().getTopLine(), getEditor().getScreenRows(), 0,
				getEditor().getNumberLines());
		// Hidden while the editor is hidden, or while every line fits on screen.
		getVerticalScrollbar().setVisible(isVisible() && getEditor().getNumberLines() > getEditor().getScreenRows());

		if (!getEditor().isWordWrapMode()) {
			// Without word wrap the horizontal bar tracks the pixel offset against the widest line
			// and is shown while the text area is visible.
			getHorizontalScrollbar().setValues(getEditor().getXOffset(), getEditor().getVisibleWidth(), 0,
					getEditor().getMaxWidth());
			getHorizontalScrollbar().setVisible(isVisible());
		} else {
			// With wrap on there is nothing to scroll sideways, so the range collapses to 0 and
			// the bar is hidden.
			getHorizontalScrollbar().setValues(0, getEditor().getScreenColumns(), 0, 0);
			getHorizontalScrollbar().setVisible(false);
		}
	}

	public void paste() {
		getEditor().paste();
	}

	public void selectAll() {
		getEditor().selectAll();
	}

	public synchronized void setEditable(boolean b) {
		getEditor().setEditable(b);
	}

	public void setFont(Font newFont) {
		getEditor().setFont(newFont);
		// A new font can change line count and widths, so the scrollbars are recomputed at once
		// instead of waiting for editor events.
		bufferAdjusted();
	}

	public synchronized void setText(String t) {
		getEditor().setText(t);
	}

	public void undo() {
		getEditor().undo();
	}

	public boolean isWordWrapMode() {
		return getEditor().isWordWrapMode();
	}

	public void setWordWrapMode(boolean mode) {
		getEditor().setWordWrapMode(mode);
	}

	/**
	 * Get the number of columns
	 * 
	 * @return Current columns
	 */
	public int getColumns() {
		return getEditor().getColumns();
	}

	/**
	 * Set the number of columns
	 * 
	 * @param columns
	 *            Number of columns to set
	 */
	public void setColumns(int columns) {
		getEditor().setColumns(columns);
	}

	/**
	 * Get the number of rows
	 * 
	 * @return Current rows
	 */
	public int getRows() {
		return getEditor().getRows();
	}

	/**
	 * Set the number of rows
	 * 
	 * @param rows
	 *            Number of rows to set
	 */
	public void setRows(int rows) {
		getEditor().setRows(rows);
	}

	public boolean isFocusable() {
		return true;
	}

	public void setBounds(int x, int y, int w, int h) {
		// Both this control and the editor take the same bounds. The scrollbars are constrained to
		// this control's edges, and bufferAdjusted then recomputes their ranges for the new size.
		super.setBounds(x, y, w, h);
		getEditor().setBounds(x, y, w, h);
		bufferAdjusted();
	}

	public void keyPressed(KeyEvent e) {
		getEditor().keyPressed(e);
	}

	public void keyTyped(KeyEvent e) {
		getEditor().keyTyped(e);
	}

	public void focusGained(Control oldc) {
		getEditor().focusGained(oldc);
	}

	public void focusLost(Control newc) {
		getEditor().focusLost(newc);
	}

	public Color getBackground() {
		return getEditor().getBackground();
	}

	public Color getForeground() {
		// Reads fEditor directly, without going through getEditor; that depends on the editor
		// already existing, which construction ensures.
		return fEditor.getForeground();
	}

	public boolean isBackgroundSet() {
		return fEditor.isBackgroundSet();
	}

	public boolean isEnabled() {
		return fEditor.isEnabled();
	}

	public boolean isForegroundSet() {
		return getEditor().isForegroundSet();
	}

	public boolean isVisible() {
		// Visibility is the editor's, and bufferAdjusted uses it to decide whether the scrollbars
		// are shown.
		return getEditor().isVisible();
	}

	public void setBackground(Color c) {
		getEditor().setBackground(c);
	}

	public void setCursorX(int newCursorX) {
		getEditor().setCursorX(newCursorX);
	}

	public void setCursorY(int newCursorY) {
		getEditor().setCursorY(newCursorY);
	}

	public void setEnabled(boolean o) {
		getEditor().setEnabled(o);
	}

	public void setForeground(Color c) {
		getEditor().setForeground(c);
	}

	public void setInsertMode(boolean newInsertMode) {
		getEditor().setInsertMode(newInsertMode);
	}

	public void setVisible(boolean o) {
		getEditor().setVisible(o);
		// Re-syncs so that the scrollbars hide or reappear with the text area.
		bufferAdjusted();
	}

	public void addTextListener(TextListener l) {
		getEditor().addTextListener(l);
	}

	public void removeTextListener(TextListener l) {
		getEditor().removeTextListener(l);
	}

}
