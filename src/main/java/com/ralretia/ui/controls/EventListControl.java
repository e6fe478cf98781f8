/*
 * Shows the rows of an EventListModel as a scrollable grid of columns under a header row, styled
 * from UI properties, and lets the user select a row, double-click it, sort by clicking a header,
 * resize columns by dragging a separator and scroll with the wheel or a linked scrollbar. setModel
 * attaches the model and a ListSelectionModel, and paint stays blank until it has been called.
 * paint finds the scrollbar by name on its first run and from then on registers this control as
 * its adjustment listener. The row index in iFirstVisibleLine and the pixel widths in fColumnWidth
 * are shared by painting, hit-testing and scrolling. Each cell renderer receives its fonts and
 * colours when it is registered, so later colour changes do not reach it.
 */
package com.ralretia.ui.controls;

import com.ralretia.applet.Control;
import com.ralretia.applet.GraphicDevice;
import com.ralretia.applet.GraphicUtilities;
import com.ralretia.applet.View;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.ui.renderers.AbstractCellRenderer;
import com.ralretia.ui.renderers.CellRenderer;
import com.ralretia.ui.renderers.DefaultCellRenderer;
import com.ralretia.ui.renderers.DefaultHeaderCellRenderer;
import com.ralretia.util.UIProperties;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.EventListener;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Event list view widget. <p> Displays the rows of an
 * {@link EventListModel} in columns below a header line.
 */

public class EventListControl extends Control
		implements ItemSelectable, AdjustmentListener, ListSelectionListener,
		TableModelListener {
	private static Logger log = LoggerFactory.getLogger(EventListControl.class);

	/**
	 * Found by name from fScrollbarName on the first paint with a model set, and null until then,
	 * so updateScrollBar does nothing before that paint.
	 */
	private ScrollbarControl scbBar = null;
	/**
	 * Model row index drawn at the top of the body; scrollTo and tableChanged keep it between 0
	 * and rowCount minus the visible line count.
	 */
	private int iFirstVisibleLine;
	private boolean bSelectable;
	private boolean bEnabled;

	private int iColumnDraggedX;
	private int iDraggedColumnSeparator;
	/**
	 * MOUSE_DRAGGING means the pointer is over a column separator, not that a button is down;
	 * mouseMoved switches it and MouseListAction.begin reads it to skip selection.
	 */
	private int iMouseStatus;
	private Color foreground;
	/**
	 * Two row background colours: index 0 is also the control fill and the default header
	 * background, and the same pair is pushed into every registered cell renderer.
	 */
	private Color[] background = new Color[2];
	private String fScrollbarName;

	private static final int MOUSE_DEFAULT = 0;
	private static final int MOUSE_DRAGGING = 1;

	/**
	 * Subtracted from the control width in the mouse hit tests; at 0 the whole width counts as
	 * column area.
	 */
	private static final int SCROLLBAR_WIDTH = 0;

	private Color fLineColor = Color.black;

	private boolean fNaked;
	private boolean fBorder;

	ActionListener actionListener;
	ItemListener itemListener;

	ListSelectionModel selectionModel;
	private EventListModel<?> fModel;
	/**
	 * Pixel width per model column, derived from the model's percentages in recomputeColumnSize
	 * and then changed in place by separator drags.
	 */
	private int[] fColumnWidth;
	private boolean fIgnoreRepaint = false;
	// rendering data
	private CellRenderer cellRenderer;
	private CellRenderer headerCellRenderer;
	private TableComparatorChooser<?> tableComparatorChooser;
	/**
	 * Looked up by column class, walking up the superclass chain, when neither a control-wide nor
	 * a per-column renderer is set.
	 */
	private Map<Class<?>, CellRenderer> defaultRenderersByColumnClass = new HashMap<>();
	private Map<Integer, CellRenderer> columnRenderer = new HashMap<>();

	private Font headerFont;
	private Color headerBackground;
	private Color headerForeground;

	private Font font;
	private Color selectionBackground;
	private Color selectionForeground;
	private int minlineHeight;
	private int headerMinlineHeight;
	private Pixmap frame_top, frame_bottom;

	/**
	 * Constructs an EventListControl configured from the given UI properties.
	 */

	public EventListControl(View father, String name, UIProperties ui,
			UIProperties text) {
		super(father, name, ui, text);

		// Every style key below is resolved through getPropertyOrDefault with the control name and
		// the "list" category, so one list-wide value can be overridden per control.
		fScrollbarName = ui.getProperty(fName + ".scrollbar");
		if (ui.getPropertyOrDefault("background", name, "list") != null)
			background[0] = background[1] = GraphicUtilities.getColor(ui
					.getPropertyOrDefault("background", name, "list"));

		selectionBackground = Color.gray;
		if (ui.getPropertyOrDefault("selection_background", name, "list") != null)
			selectionBackground = GraphicUtilities.getColor(ui
					.getPropertyOrDefault("selection_background", name, "list"));

		// Read after the shared "background" key so that background_a and background_b can
		// override either row colour on its own.
		if (ui.getPropertyOrDefault("background_a", name, "list") != null)
			background[0] = GraphicUtilities.getColor(ui.getPropertyOrDefault(
					"background_a", name, "list"));

		if (ui.getPropertyOrDefault("background_b", name, "list") != null)
			background[1] = GraphicUtilities.getColor(ui.getPropertyOrDefault(
					"background_b", name, "list"));

		if (ui.getPropertyOrDefault("foreground", name, "list") != null)
			foreground = GraphicUtilities.getColor(ui.getPropertyOrDefault(
					"foreground", name, "list"));

		if (ui.getPropertyOrDefault("frame_top", name, "list") != null)
			frame_top = father.loadImage(ui.getPropertyOrDefault("frame_top",
					name, "list"));

		if (ui.getPropertyOrDefault("frame_bottom", name, "list") != null)
			frame_bottom = father.loadImage(ui.getPropertyOrDefault(
					"frame_bottom", name, "list"));

		selectionForeground = Color.black;
		if (ui.getPropertyOrDefault("selection_foreground", name, "list") != null)
			selectionForeground = GraphicUtilities.getColor(ui
					.getPropertyOrDefault("selection_foreground", name, "list"));
		// Runs after the row colours and foreground are final so that the header colours fall back
		// to the resolved list values.
		headerBackground = background[0];
		if (ui.getPropertyOrDefault("header_background", name, "list") != null)
			headerBackground = GraphicUtilities.getColor(ui
					.getPropertyOrDefault("header_background", name, "list"));
		headerForeground = foreground;
		if (ui.getPropertyOrDefault("header_foreground", name, "list") != null)
			headerForeground = GraphicUtilities.getColor(ui
					.getPropertyOrDefault("header_foreground", name, "list"));
		font = fView.getStandardFont();
		if (ui.getPropertyOrDefault("font", name, "list") != null)
			font = GraphicUtilities.getFont(fView, ui.getPropertyOrDefault(
					"font", name, "list"));
		headerFont = font;
		if (ui.getPropertyOrDefault("header_font", name, "list") != null)
			headerFont = GraphicUtilities.getFont(fView, ui
					.getPropertyOrDefault("header_font", name, "list"));
		if (ui.getPropertyOrDefault("minlineheight", name, "list") != null)
			minlineHeight = Integer.parseInt(ui.getPropertyOrDefault(
					"minlineheight", name, "list"));
		if (ui.getPropertyOrDefault("header_minlineheight", name, "list") != null)
			headerMinlineHeight = Integer.parseInt(ui.getPropertyOrDefault(
					"header_minlineheight", name, "list"));

		fNaked = ui.getBoolean("naked", name, "list", false);
		fBorder = ui.getBoolean("border", name, "eventlist", false);

		if (ui.getPropertyOrDefault("line_color", name, "list") != null)
			fLineColor = GraphicUtilities.getColor(ui.getPropertyOrDefault(
					"line_color", name, "list"));

		// The default renderers are registered last because setDefaultRenderer copies the font,
		// colours and minimum line height at registration time.
		iFirstVisibleLine = 0;
		bSelectable = true;
		bEnabled = true;
		cellRenderer = null;
		setHeaderCellRenderer(new DefaultHeaderCellRenderer(this));
		setDefaultRenderer(Object.class, new DefaultCellRenderer(this));
		setDefaultRenderer(Number.class, new NumberCellRenderer(this));
		setDefaultRenderer(Double.class, new DoubleCellRenderer(this));
		setDefaultRenderer(GregorianCalendar.class,
				new CalendarDateTimeCellRenderer(this));

	}

	public void setModel(EventListModel<?> model, ListSelectionModel selmodel) {
		// Registering for model and selection changes keeps the scroll position and scrollbar in
		// step; column widths are computed from the current zone width.
		fModel = model;
		fModel.addTableModelListener(this);

		selectionModel = selmodel;
		selectionModel.addListSelectionListener(this);

		updateScrollBar();
		recomputeColumnSize();
	}

	public void setCellRenderer(CellRenderer renderer) {
		// A renderer set here takes precedence over per-column and per-class renderers for every
		// column; it receives the same styling as the default renderers.
		this.cellRenderer = renderer;
		this.cellRenderer.attach(this);
		if (cellRenderer instanceof AbstractCellRenderer) {
			AbstractCellRenderer cr = (AbstractCellRenderer) cellRenderer;
			cr.setFont(getFont());
			cr.setBackground(0, background[0]);
			cr.setBackground(1, background[1]);
			cr.setForeground(getForeground());
			cr.setSelectionBackground(selectionBackground);
			cr.setSelectionForeground(selectionForeground);
			cr.setMinLineHeight(minlineHeight);

		}
	}

	private Font getFont() {
		return font;
	}

	public void setHeaderCellRenderer(CellRenderer renderer) {
		// The header renderer gets the header font and colours; its line height sets the header
		// band height used by layout, painting and hit tests.
		this.headerCellRenderer = renderer;
		this.headerCellRenderer.attach(this);
		if (headerCellRenderer instanceof AbstractCellRenderer) {
			AbstractCellRenderer cr = (AbstractCellRenderer) headerCellRenderer;
			cr.setFont(getHeaderFont());
			cr.setBackground(getHeaderBackground());
			cr.setForeground(getHeaderForeground());
			cr.setMinLineHeight(headerMinlineHeight);
		}
	}

	private Color getHeaderForeground() {
		return headerForeground;
	}

	private Color getHeaderBackground() {
		return headerBackground;
	}

	private Font getHeaderFont() {
		return headerFont;
	}

	public void setSortingHandler(TableComparatorChooser<?> chooser) {
		this.tableComparatorChooser = chooser;
	}

	private void recomputeColumnSize() {
		// Integer division truncates, so the widths can add up to less than the zone width: with a
		// 401 px zone and sizes 50 and 50 each column gets 200 px.
		if (fModel != null) {
			fColumnWidth = new int[fModel.getColumnCount()];

			// column sizes from the model are percentages of the control width
			for (int i = 0; i < fModel.getColumnCount(); i++)
				fColumnWidth[i] = fModel.getColumnSize(i) * fZone.width / 100;

		}
	}

	public EventListModel<?> getModel() {
		return fModel;
	}

	public ListSelectionModel getListSelectionModel() {
		return selectionModel;
	}

	public void release() {
		// Any exception from the selection model, including one from a missing model, is ignored
		// so that super.release always runs.
		try {
			selectionModel.removeListSelectionListener(this);

		} catch (Exception e) {
		}
		super.release();
	}

	// ////////////////////////////////////////////////////////////////////////////////
	public String getType() {
		return "EventListControlControl";
	}

	// ////////////////////////////////////////////////////////////////////////////////

	private int getColumnWidth(int col) {
		return fColumnWidth[col];
	}

	private void setColumnWidth(int i, int width) {
		fColumnWidth[i] = width;
	}

	// ////////////////////////////////////////////////////////////////////////////////
	public int getNrOfVisibleLines() {
		// Uses column 0's renderer height for every row: a 200 px zone with a 20 px header and 18
		// px rows gives (200 - 20) / 18 = 10 whole lines.
		int iNrOfVisibleLines = (fZone.height - headerCellRenderer
				.getLineHeight())
				/ getColumnRenderer(0).getLineHeight();

		return iNrOfVisibleLines;
	}

	// ////////////////////////////////////////////////////////////////////////////////
	public synchronized int getFirstVisibleRow() {
		return iFirstVisibleLine;
	}

	// ////////////////////////////////////////////////////////////////////////////////
	public void select(int row) {
		// Rows outside 0 to rowCount - 1 are ignored; a valid row replaces the whole selection
		// with that single row.
		if (getNrOfRows() == 0)
			return;

		if (row < 0)
			return;

		if (row >= getNrOfRows())
			return;

		selectionModel.setSelectionInterval(row, row);
	}

	public void deselect(int row) {
		// Clears the whole selection, not just the given row, provided the row is in range.
		if (row < 0)
			return;

		if (row >= getNrOfRows())
			return;

		selectionModel.clearSelection();

	}

	public int getNrOfRows() {
		if (fModel == null)
			return 0;

		return fModel.getRowCount();
	}

	public int getSelectedRow() {
		// Reports the lowest selected index, or -1 when selection is disabled, whatever the
		// selection model holds.
		return bSelectable ? selectionModel.getMinSelectionIndex() : -1;
	}

	public void setSelectable(boolean bSelectableParam) {
		bSelectable = bSelectableParam;
	}

	// ////////////////////////////////////////////////////////////////////////////////
	public void scrollToEnd() {
		// Does nothing while the control is hidden; scrollTo then clamps the target so the last
		// row appears at the bottom of a full page.
		if (fVisible) {
			if (bSelectable)
				selectionModel.setSelectionInterval(getNrOfRows() - 1,
						getNrOfRows() - 1);

			scrollTo(fModel.getRowCount() - getNrOfVisibleLines());
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns the preferred width for the list view
	 */
	private int getPreferredWidth() {
		int iWidth = 0;

		for (int i = 0; i < fModel.getColumnCount(); i++)
			iWidth += getColumnWidth(i);

		return iWidth + SCROLLBAR_WIDTH;
	}

	// ////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns the Rectangle occupied by the line of index iLineIndex.
	 */
	private Rectangle getLineRectangle(int iLineIndex) {
		// The rectangle spans the summed width of all columns, starting at x = 1 and one row
		// height below the top of the first visible line.
		int iX = 0;

		for (int i = 0; i < fModel.getColumnCount(); i++)
			iX += getColumnWidth(i);

		return new Rectangle(1, getColumnRenderer(0).getLineHeight()
				* (iLineIndex - iFirstVisibleLine + 1), iX, getColumnRenderer(0)
				.getLineHeight());
	}

	// ////////////////////////////////////////////////////////////////////////////////
	public void updateScrollBar() {
		// The scrollbar value is the first visible row, its visible amount the page size, and its
		// range 0 to the row count.
		if (scbBar != null)
			scbBar.setValues(iFirstVisibleLine, getNrOfVisibleLines(), 0,
					fModel.getRowCount());
	}

	// ////////////////////////////////////////////////////////////////////////////////
	private synchronized void invalidateWrapping() {
	}

	// ////////////////////////////////////////////////////////////////////////////////
	public void ignoreRepaint() {
		// While set, paint returns before drawing and scrollTo does not touch the scrollbar;
		// acceptRepaint clears the flag and resynchronises the scrollbar.
		fIgnoreRepaint = true;
	}

	// ////////////////////////////////////////////////////////////////////////////////
	public void acceptRepaint() {
		fIgnoreRepaint = false;
		updateScrollBar();
	}

	public synchronized void paint(GraphicContext g) {
		if (fModel == null)
			return;

		// The first paint with a model looks up the scrollbar; if none is found it logs and
		// returns without drawing, and the next paint tries again.
		if (scbBar == null) {
			scbBar = (ScrollbarControl) fView
					.getControlByName(fScrollbarName);

			if (scbBar == null) {
				log.debug("No scrollbar control {} for list {}", fScrollbarName, getName());
				return;
			}
			updateScrollBar();
			scbBar.addAdjustmentListener(this);
		}

		if (fIgnoreRepaint)
			return;

		int iWidth = fZone.width;
		int iHeight = fZone.height;

		// graBuffer is translated to the zone origin, so drawing on it uses local coordinates,
		// while the clip rectangles set on g below use absolute ones.
		GraphicContext graBuffer = g.create(fZone.x, fZone.y, fZone.width,
				fZone.height);

		// The border is drawn only when the fill is skipped, because the control is naked or has
		// no background.
		if (!fNaked && getBackground() != null) {
			graBuffer.setColor(getBackground());
			graBuffer.fillRect(0, 0, iWidth, iHeight);
		} else if (fBorder) {
			graBuffer.setColor(this.fLineColor);
			graBuffer.drawRect(0, 0, iWidth - 1, iHeight - 1);
		}

		graBuffer.setColor(getForeground());

		int iLineHeight = getColumnRenderer(0).getLineHeight();
		Rectangle recLine = new Rectangle();
		Rectangle clipRecLine = new Rectangle();

		// Each cell rectangle is intersected with the control area in local coordinates, so cells
		// past the bottom edge are clipped or skipped.
		Rectangle zone = new Rectangle(fZone);
		zone.y = 0;
		zone.x = 0;
		// draw
		int lastLine = ((iFirstVisibleLine + getNrOfVisibleLines())
				 >= fModel.getRowCount()) ? fModel
						.getRowCount() - 1 : iFirstVisibleLine + getNrOfVisibleLines();
		// lastLine is one row past the last whole line when more rows follow, so a partly visible
		// row is drawn: first 5, 10 visible lines, 30 rows gives 15; with 12 rows it gives 11.
		for (int k = 0; k < fModel.getColumnCount(); k++) {
			CellRenderer columnRenderer = getColumnRenderer(k);
			for (int i = iFirstVisibleLine; i <= lastLine; i++) {
				getColumnRectangle(i, k, recLine);
				clipRecLine = zone.intersection(recLine);
				if (clipRecLine.height > 0 && clipRecLine.width > 0) {
					// The clip is narrowed to one cell and reset after rendering, so a renderer
					// cannot draw over its neighbours.
					g.clipRect(fZone.x + clipRecLine.x, fZone.y + clipRecLine.y,
							clipRecLine.width, clipRecLine.height);
					columnRenderer.render(
							graBuffer,
							this,
							fModel.getValueAt(i, k),
							i,
							k,
							(i == selectionModel.getMinSelectionIndex())
									&& bSelectable, recLine,
							fModel.getColumnOrientation(k));
					g.setClip(null);
				}
			}
		}
		// Frames and header are clipped to the whole control area instead of to single cells.
		g.clipRect(fZone.x, fZone.y, fZone.width, fZone.height);
		// draw frames
		if (frame_top != null) {
			// The top frame is tiled at the y of the first body row, just below the header band.
			getColumnRectangle(iFirstVisibleLine, 0, recLine);
			graBuffer
					.drawTiledImage(frame_top, 0, recLine.y, fZone.width, frame_top.getHeight());
		}
		if (frame_bottom != null) {
			graBuffer.drawTiledImage(frame_bottom, 0, fZone.height
					- frame_bottom.getHeight(), fZone.width, frame_bottom
					.getHeight());
		}

		// draw header
		int iX = 0;

		// Vertical separators are drawn for all but the last column, 2 px inside each column's
		// right edge and down the full height, which matches the cell width minus 2.
		for (int i = 0; i < fModel.getColumnCount() - 1; i++) {
			getHeaderColumnRectangle(0, i, recLine);

			graBuffer.setColor(fLineColor);
			graBuffer.drawLine(iX + getColumnWidth(i) - 2, 1, iX
					+ getColumnWidth(i) - 2, iHeight - 1);
			iX += getColumnWidth(i);
		}

		for (int i = 0; i < fModel.getColumnCount(); i++) {
			getHeaderColumnRectangle(0, i, recLine);
			String colname = fModel.getColumnName(i);
			// Header cells are rendered with row -1, never as selected, and a null column name is
			// shown as an empty string.
			headerCellRenderer.render(graBuffer, this, (colname != null) ? colname
					: "", -1, i, false, recLine, fModel.getColumnOrientation(i));
		}
		if (!fNaked) {
			graBuffer.setColor(fLineColor);
			// The header underline uses the body row height here but the header renderer's height
			// in the naked branch.
			graBuffer.drawLine(0, iLineHeight - 1, iWidth - 1,
					iLineHeight - 1);
			graBuffer.drawRect(0, 0, iWidth - 1, iHeight - 1);
		} else {
			graBuffer.setColor(fLineColor);
			getHeaderColumnRectangle(0, 0, recLine);
			graBuffer.drawLine(0, recLine.height, iWidth - 1, recLine.height);
		}

		graBuffer.dispose();
		// the zone clip set above on g is dropped, as disposing the JOGL copy does
		g.setClip(null);

		drawDebug(g);
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// renderers

	private CellRenderer getColumnRenderer(int column) {
		// Order of choice: the control-wide renderer, then the per-column renderer, then the
		// renderer found for the model's column class.
		CellRenderer renderer = cellRenderer;
		if (renderer == null) {
			// look if model specific renderer has been set
			renderer = getModelColumnRenderer(column);
			if (renderer == null) {
				// else get class renderer
				renderer = getDefaultRenderer(getModel().getColumnClass(column));
			}
		}
		return renderer;
	}

	public CellRenderer getModelColumnRenderer(int column) {
		return columnRenderer.get(column);
	}

	public void setModelColumnRenderer(int column, CellRenderer r) {
		// Styles the renderer like setCellRenderer before storing it, and replaces any earlier
		// renderer for that column index.
		r.attach(this);
		if (r instanceof AbstractCellRenderer) {
			AbstractCellRenderer cr = (AbstractCellRenderer) r;
			cr.setFont(getFont());
			cr.setBackground(0, background[0]);
			cr.setBackground(1, background[1]);
			cr.setForeground(getForeground());
			cr.setSelectionBackground(selectionBackground);
			cr.setSelectionForeground(selectionForeground);
			cr.setMinLineHeight(minlineHeight);

		}
		columnRenderer.put(column, r);
	}

	public CellRenderer getDefaultRenderer(Class<?> columnClass) {
		// Walks up the superclass chain, so an Integer column falls back to the Number renderer
		// and any other class to the Object renderer. An interface type has a null superclass and
		// ends the search with null unless it is registered itself.
		if (columnClass == null) {
			return null;
		} else {
			CellRenderer renderer = defaultRenderersByColumnClass.get(columnClass);
			if (renderer != null) {
				return renderer;
			} else {
				return getDefaultRenderer(columnClass.getSuperclass());
			}
		}
	}

	public void setDefaultRenderer(Class<?> columnClass, CellRenderer renderer) {
		// A null renderer removes the mapping for that class, so lookups fall through to its
		// superclass; registering a class again replaces its renderer.
		if (renderer != null) {
			if (renderer instanceof AbstractCellRenderer) {
				AbstractCellRenderer cr = (AbstractCellRenderer) renderer;
				cr.setFont(getFont());
				cr.setBackground(0, background[0]);
				cr.setBackground(1, background[1]);
				cr.setForeground(getForeground());
				cr.setSelectionBackground(selectionBackground);
				cr.setSelectionForeground(selectionForeground);
				cr.setMinLineHeight(minlineHeight);

			}

			defaultRenderersByColumnClass.put(columnClass, renderer);
		} else {
			defaultRenderersByColumnClass.remove(columnClass);
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////
	private void getColumnRectangle(int row, int col, Rectangle r) {
		// Body cells sit below the header band, so the header line height is added to the y
		// computed from the row offset.
		getColumnRectangle(getColumnRenderer(col), row, col, r);
		r.y += this.headerCellRenderer.getLineHeight();
	}

	// ////////////////////////////////////////////////////////////////////////////////
	private void getHeaderColumnRectangle(int row, int col, Rectangle r) {
		// The header band is always at the top, so the y from the row offset is overwritten with
		// 0.
		getColumnRectangle(this.headerCellRenderer, row, col, r);
		r.y = 0;
	}

	// ////////////////////////////////////////////////////////////////////////////////
	private void getColumnRectangle(CellRenderer renderer, int row, int col,
			Rectangle r) {
		// x is the sum of the widths of the earlier columns, y is the row offset from the first
		// visible row times the line height, and the width leaves 2 px for the separator line.
		int iX = 0;

		for (int i = 0; i < col; i++)
			iX += getColumnWidth(i);
		int lineHeight = renderer.getLineHeight();
		r.setBounds(iX, lineHeight * (row - iFirstVisibleLine),
				getColumnWidth(col) - 2, lineHeight);
	}

	// ////////////////////////////////////////////////////////////////////////////////
	public void adjustmentValueChanged(AdjustmentEvent e) {
		// Events from other scrollbars are ignored, and the scrollbar is not updated back because
		// it is the source of the change.
		if (e.getAdjustable() == scbBar)
			scrollTo(e.getValue(), false);
	}

	// ////////////////////////////////////////////////////////////////////////////////
	public boolean mousePressed(java.awt.event.MouseEvent e) {

		if (e.getClickCount() == 2) {

			// The event is moved into local coordinates for the row test and moved back before
			// returning, because the caller keeps using it.
			e.translatePoint(-fZone.x, -fZone.y);

			// getRowAtPixel excludes only the header band, so a double-click in the empty space
			// below the last row also fires the "XLIST" action.
			if (getRowAtPixel(e.getY()) >= 0) {
				processActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "XLIST"));
			}
			e.translatePoint(fZone.x, fZone.y);
			return true;
		}

		// Other presses are handed to the view as a MouseListAction, which handles selection and
		// separator drags.
		return fView.registerMouseAction(new MouseListAction(), e);
	}

	// ////////////////////////////////////////////////////////////////////////////////
	public void mouseClicked(java.awt.event.MouseEvent event) {
		event.translatePoint(-this.fZone.x, -this.fZone.y);
		// A row of -1 means the pointer is in the header band; the column under it is passed to
		// the sorting chooser, with Control or Meta counted as the control modifier.
		if (this.getRowAtPixel(event.getY()) == -1) {
			// let manage header mouse click for sorting
			int column = this.getHeaderColumnAtPixel(event.getX(), event
					.getY());
			int clicks = event.getClickCount();
			if (clicks >= 1 && column != -1) {
				if (tableComparatorChooser != null) {
					boolean shift = event.isShiftDown();
					boolean control = event.isControlDown()
							|| event.isMetaDown();
					tableComparatorChooser.columnClicked(column, clicks, shift,
							control);
				}
			}
		}
		event.translatePoint(this.fZone.x, this.fZone.y);
	}

	public class MouseListAction implements View.MouseAction {
		public MouseListAction() {
		}

		// //////////
		public boolean begin(java.awt.event.MouseEvent event,
				java.awt.Point p) {
			event.translatePoint(-fZone.x, -fZone.y);

			// When selection is disabled the action is declined by returning false, after the
			// event is restored.
			if (bSelectable) {
				if (event.getClickCount() == 2) {
					EventListControl.this.processActionEvent(new ActionEvent(
							EventListControl.this, ActionEvent.ACTION_PERFORMED, "XLIST"));
				} else if (iMouseStatus != MOUSE_DRAGGING) {
					int iRow = getRowAtPixel(event.getY());

					if (iRow >= 0 && iRow < fModel.getRowCount())
						selectionModel.setSelectionInterval(iRow, iRow);
				}

				event.translatePoint(fZone.x, fZone.y);
				return true;
			}

			event.translatePoint(fZone.x, fZone.y);
			return false;
		}

		// //////////
		public boolean drag(java.awt.event.MouseEvent event,
				Point first, Point old, Point cur) {
			event.translatePoint(-fZone.x, -fZone.y);

			// old and cur are reduced by the zone x like absolute coordinates, and the separator
			// is looked up at the previous pointer position.
			if (bEnabled && event.getX() < getSize().width - SCROLLBAR_WIDTH) {
				iDraggedColumnSeparator = getColumnSeparator((int) old.getX()
						- fZone.x);
				if (iDraggedColumnSeparator != -1) {
					int iDeltaX = (int) cur.getX() - (int) old.getX();

					// Resizing moves the border between two columns: widths 100 and 150 with a 10
					// px drag right become 110 and 140, so the total stays the same.
					if (getColumnWidth(iDraggedColumnSeparator) + iDeltaX >= fModel
							.getMinColumnSize(iDraggedColumnSeparator)) {
						if (iDraggedColumnSeparator == fModel
								.getColumnCount() - 1) {
							if (getPreferredWidth() >= getSize().width && iDeltaX > 0)
								return false;
						} else {
							// If the right-hand column would drop below its model minimum, the
							// drag is consumed without a change.
							if (getColumnWidth(iDraggedColumnSeparator + 1)
									- iDeltaX < fModel
									.getMinColumnSize(iDraggedColumnSeparator + 1))
								return true;
							setColumnWidth(iDraggedColumnSeparator + 1,
									getColumnWidth(iDraggedColumnSeparator + 1)
											- iDeltaX);
						}

						setColumnWidth(iDraggedColumnSeparator,
								getColumnWidth(iDraggedColumnSeparator)
										+ iDeltaX);

						invalidateWrapping();
					}

					// After a resize the top row is pulled back if it lies past the last row, and
					// scrollTo clamps it further.
					if (iFirstVisibleLine > fModel.getRowCount() - 1)
						scrollTo(fModel.getRowCount() - 1);
				}
			}

			event.translatePoint(fZone.x, fZone.y);
			return true;
		}

		public boolean end(java.awt.event.MouseEvent e,
				java.awt.Point p) {
			return true;
		}

		public void done(java.awt.event.MouseEvent e) {
		}

		public void display(GraphicDevice g, java.awt.event.MouseEvent e,
				Point first, Point old, Point cur, int display) {
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////
	public Dimension getSize() {
		return new Dimension(fZone.width, fZone.height);
	}

	// ////////////////////////////////////////////////////////////////////////////////
	public boolean mouseWheelMoved(java.awt.event.MouseWheelEvent e) {
		// Wheel units are added to the top row index, and scrollTo clamps the result and updates
		// the scrollbar.
		scrollTo(iFirstVisibleLine + e.getUnitsToScroll(), true);

		return true;
	}

	public void mouseMoved(java.awt.event.MouseEvent event) {
		event.translatePoint(-fZone.x, -fZone.y);

		// The hover state switches to DRAGGING within 4 px of a separator and back to DEFAULT when
		// the pointer leaves that band; the cursor follows when isJDK11 allows it, and cursor
		// errors are ignored.
		if (bEnabled)
			if (iMouseStatus == MOUSE_DRAGGING
					&& (getColumnSeparator(event.getX()) == -1 || event.getX() >= getSize().width
					- SCROLLBAR_WIDTH)) {
				iMouseStatus = MOUSE_DEFAULT;

				if (isJDK11())
					try {
						fView.getContainer().setCursor(
								Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					} catch (Exception excpt) {
					}
			} else if (iMouseStatus == MOUSE_DEFAULT
					&& event.getX() < getSize().width - SCROLLBAR_WIDTH) {
				iDraggedColumnSeparator = getColumnSeparator(event.getX());

				if (iDraggedColumnSeparator != -1) {
					iColumnDraggedX = event.getX();
					iMouseStatus = MOUSE_DRAGGING;

					if (isJDK11())
						try {
							fView.getContainer().setCursor(
									Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
						} catch (Exception excpt) {
						}
				}
			}

		event.translatePoint(fZone.x, fZone.y);
	}

	// ////////////////////////////////////////////////////////////////////////////////
	public void scrollTo(int iLineParam) {
		scrollTo(iLineParam, true);
	}

	// ////////////////////////////////////////////////////////////////////////////////
	private void scrollTo(int iLineParam, boolean bUpdateScrollBar) {
		if (fModel == null)
			return;

		// Clamped to one page before the end and then to 0: with 25 rows and 10 visible lines a
		// request for 20 becomes 15, and with 5 rows any request becomes 0.
		if (iLineParam >= fModel.getRowCount() - getNrOfVisibleLines())
			iLineParam = fModel.getRowCount() - getNrOfVisibleLines();

		if (iLineParam < 0)
			iLineParam = 0;

		// With no rows, 0 is not below the row count, so the top row stays unchanged; the
		// scrollbar is updated only when the top row actually moves.
		if (iLineParam >= 0 && iLineParam < fModel.getRowCount()) {
			if (iLineParam != iFirstVisibleLine) {
				iFirstVisibleLine = iLineParam;

				if (!fIgnoreRepaint && bUpdateScrollBar)
					updateScrollBar();
			}
		}
	}

	private int getRowOfLine(int iLineParam) {
		return iLineParam;
	}

	private int getRowAtPixel(int iYParam) {
		// y must be strictly below the header band: with a 20 px header, 18 px rows and top row 5,
		// y = 60 gives 5 + 40 / 18 = 7. The result is not limited to the row count.
		return iYParam > headerCellRenderer.getLineHeight() ? getRowOfLine(iFirstVisibleLine
				+ (iYParam - headerCellRenderer.getLineHeight())
				/ getColumnRenderer(0).getLineHeight())
				: -1;
	}

	private int getHeaderColumnAtPixel(int x, int y) {
		int iWidth = getSize().width;

		// Only the header band, inside a 1 px margin, counts. Columns start at x = 1 and both
		// edges are inclusive, so a boundary pixel goes to the left column.
		if (x < 1 || x > iWidth - 1 || y < 1 || y > headerCellRenderer.getLineHeight())
			return -1;

		int iX = 1;
		for (int i = 0; i < fModel.getColumnCount(); i++) {
			if (x >= iX && x <= iX + getColumnWidth(i))
				return i;
			iX += getColumnWidth(i);
		}

		return -1;
	}

	// ////////////////////////////////////////////////////////////////////////////////
	private int getColumnSeparator(int iXParam) {
		int iX = 0;

		// a separator is hit within 4 pixels on either side
		for (int i = 0; i < fModel.getColumnCount() - 1; i++) {
			iX += getColumnWidth(i);
			if (iX - 4 <= iXParam && iXParam <= iX + 4)
				return i;
		}

		return -1;
	}

	// ////////////////////////////////////////////////////////////////////////////////
	private boolean isJDK11() {
		// On a Netscape VM a 1.1.x version must be at least "1.1.4", compared as strings; on any
		// other VM every version not starting with "1.0" passes.
		if (isNetscape() && System.getProperty("java.version").startsWith("1.1"))
			return System.getProperty("java.version").compareTo("1.1.4") >= 0;
		else
			return !System.getProperty("java.version").startsWith("1.0");
	}

	// ////////////////////////////////////////////////////////////////////////////////
	private boolean isNetscape() {
		return System.getProperty("java.vendor").startsWith("Netscape");
	}

	// ////////////////////////////////////////////////////////////////////////////////
	public synchronized void addItemListener(ItemListener l) {
		if (l == null) {
			return;
		}
		// Null listeners are ignored; AWTEventMulticaster chains the listeners so that one field
		// can notify all of them.
		itemListener = AWTEventMulticaster.add(itemListener, l);
	}

	// ////////////////////////////////////////////////////////////////////////////////
	public synchronized void removeItemListener(ItemListener l) {
		if (l == null) {
			return;
		}
		itemListener = AWTEventMulticaster.remove(itemListener, l);
	}

	// ////////////////////////////////////////////////////////////////////////////////
	public synchronized ItemListener[] getItemListeners() {
		return ((ItemListener[]) (ItemListener[]) getListeners(ItemListener.class));
	}

	// ////////////////////////////////////////////////////////////////////////////////
	public synchronized void addActionListener(ActionListener l) {
		if (l == null) {
			return;
		}
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}

	// ////////////////////////////////////////////////////////////////////////////////
	public synchronized void removeActionListener(ActionListener l) {
		if (l == null) {
			return;
		}
		actionListener = AWTEventMulticaster.remove(actionListener, l);
	}

	// ////////////////////////////////////////////////////////////////////////////////
	public synchronized ActionListener[] getActionListeners() {
		return ((ActionListener[]) (ActionListener[]) getListeners(ActionListener.class));
	}

	// ////////////////////////////////////////////////////////////////////////////////
	public EventListener[] getListeners(Class listenerType) {
		EventListener l = null;
		// Only action and item listener types are supported; any other type returns null, not an
		// empty array.
		if (listenerType == ActionListener.class) {
			l = actionListener;
		} else if (listenerType == ItemListener.class) {
			l = itemListener;
		} else {
			return null;
		}
		return AWTEventMulticaster.getListeners(l, listenerType);
	}

	// ////////////////////////////////////////////////////////////////////////////////
	protected void processItemEvent(ItemEvent e) {
		if (itemListener != null) {
			itemListener.itemStateChanged(e);
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////
	protected void processActionEvent(ActionEvent e) {
		// Listeners are called synchronously on the calling thread, which for double-clicks is the
		// mouse handling thread.
		if (actionListener != null) {
			actionListener.actionPerformed(e);
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////
	public Object[] getSelectedObjects() {
		// Returns the model element of the lowest selected index, or an empty array when nothing
		// is selected; bSelectable is not checked here.
		if (selectionModel.getMinSelectionIndex() != -1) {
			return new Object[] { fModel
					.getElementAt(selectionModel.getMinSelectionIndex()) };
		} else {
			return new Object[0];
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////
	private synchronized int computeNrOfLines() {
		return fModel.getRowCount();
	}

	// ////////////////////////////////////////////////////////////////////////////////
	public Color getForeground() {
		return foreground;
	}

	public void setForeground(Color c) {
		this.foreground = c;
	}

	public boolean isForegroundSet() {
		return foreground != null;
	}

	// ////////////////////////////////////////////////////////////////////////////////
	public Color getBackground() {
		return background[0];
	}

	/**
	 * Changes only the first row colour and the control fill; renderers that were already
	 * registered keep the colours they were given.
	 */
	public void setBackground(Color c) {
		this.background[0] = c;
	}

	public boolean isBackgroundSet() {
		return background[0] != null;
	}

	public void setBounds(int x, int y, int w, int h) {
		// Runs only when the bounds change: it recomputes column widths from the percentages,
		// which drops any widths set by dragging, returns to the top, then updates the scrollbar
		// once.
		if (x != fZone.x || y != fZone.y || w != fZone.width || h != fZone.height) {
			super.setBounds(x, y, w, h);
			recomputeColumnSize();
			scrollTo(0, false);
			updateScrollBar();
		}
	}

	public void valueChanged(ListSelectionEvent e) {

	}

	public void tableChanged(TableModelEvent e) {
		// Keeps the last page full after the model changes: if the rows drop from 50 to 12 with 10
		// visible lines, a top row of 40 becomes 2.
		if (iFirstVisibleLine >= fModel.getRowCount() - getNrOfVisibleLines())
			iFirstVisibleLine = fModel.getRowCount() - getNrOfVisibleLines();

		if (iFirstVisibleLine < 0)
			iFirstVisibleLine = 0;

		updateScrollBar();

	}

	public void clearSelection() {
		selectionModel.clearSelection();
	}

	public static class NumberCellRenderer extends DefaultCellRenderer {

		/**
		 * Created on first use, so a subclass's createNumberFormat override applies and is not
		 * called from the constructor.
		 */
		private NumberFormat formatter;

		public NumberCellRenderer(Control parent) {
			super(parent);
		}

		@Override
		public String valueToString(Object value) {
			// format here the value for display
			if (formatter == null)
				formatter = createNumberFormat();
			// Null is shown as an empty string; a value that is not a Number makes
			// NumberFormat.format throw IllegalArgumentException.
			if (value != null)
				return formatter.format(value);
			return "";
		}

		protected NumberFormat createNumberFormat() {
			return NumberFormat.getInstance();
		}
	}

	/**
	 * Same format as NumberCellRenderer; the constructor registers it directly for Double columns.
	 */
	public static class DoubleCellRenderer extends NumberCellRenderer {
		public DoubleCellRenderer(Control parent) {
			super(parent);
		}

	}

	public static class PrecisionDoubleCellRenderer extends NumberCellRenderer {
		private String format;

		public PrecisionDoubleCellRenderer(String format, Control parent) {
			super(parent);
			this.format = format;
		}

		@Override
		protected NumberFormat createNumberFormat() {
			NumberFormat fmt = NumberFormat.getInstance();
			// The pattern is applied only when the default-locale instance is a DecimalFormat;
			// otherwise the default format is used unchanged.
			if (fmt instanceof DecimalFormat)
				((DecimalFormat) fmt).applyPattern(format);
			return fmt;
		}

	}

	public static class PercentCellRenderer extends NumberCellRenderer {
		public PercentCellRenderer(Control parent) {
			super(parent);
		}

		public NumberFormat createNumberFormat() {
			// The percent format multiplies by 100, so 0.25 is shown as "25%".
			return NumberFormat.getPercentInstance();
		}

		@Override
		public String valueToString(Object value) {
			// intValue truncates toward zero, so only values at or below -1 are shown as "-"; -0.5
			// is still formatted, as "-50%".
			if (value instanceof Number && ((Number) value).intValue() < 0)
				return "-";
			return super.valueToString(value);
		}
	}

	public static class CalendarDateTimeCellRenderer extends
			CalendarDateCellRenderer {
		public CalendarDateTimeCellRenderer(Control parent) {
			super(parent);
			// Replaces the short date format that the superclass constructor sets with a short
			// date-and-time format.
			setFormat(SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT,
					DateFormat.SHORT));
		}
	}

	public static class CalendarDateCellRenderer extends DefaultCellRenderer {

		protected DateFormat formatter;

		public CalendarDateCellRenderer(Control parent) {
			super(parent);
			setFormat(SimpleDateFormat.getDateInstance(DateFormat.SHORT));
		}

		@Override
		public String valueToString(Object value) {
			// format here the value for display
			if (value != null && value instanceof Calendar) {
				// The value's calendar is set on the shared formatter before each format, so its
				// time zone and calendar system apply to the output.
				formatter.setCalendar((Calendar) value);
				return this.formatter.format(((Calendar) value).getTime());
			}
			return "";
		}

		protected void setFormat(DateFormat format) {
			this.formatter = format;
		}
	}

	public void setVisible(boolean o) {
		super.setVisible(o);
		// Showing the control resynchronises the scrollbar; hiding it leaves the scrollbar
		// unchanged.
		if (o)
			updateScrollBar();
	}
}
