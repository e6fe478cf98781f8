package com.ralretia.ui.controls;

import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.gui.AbstractTableComparatorChooser;
import ca.odell.glazedlists.gui.TableFormat;
import ca.odell.glazedlists.impl.gui.SortingStrategy;

import com.ralretia.applet.Control;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.ui.renderers.CellRenderer;
import com.ralretia.ui.renderers.DefaultHeaderCellRenderer;

import java.awt.Rectangle;

/**
 * Header renderer for a Glazed Lists sort chooser on an EventListControl; column clicks are
 * forwarded to the sorting strategy, which updates the inherited sortingState.
 */
public class TableComparatorChooser<S> extends AbstractTableComparatorChooser<S> {
	/**
	 * These constants double as indexes into fIcon and icons, so their order must match the order
	 * of names in fIcon.
	 */
	protected static final int COLUMN_UNSORTED = 0;
	protected static final int COLUMN_PRIMARY_SORTED = 1;
	protected static final int COLUMN_PRIMARY_SORTED_REVERSE = 2;
	protected static final int COLUMN_PRIMARY_SORTED_ALTERNATE = 3;
	protected static final int COLUMN_PRIMARY_SORTED_ALTERNATE_REVERSE = 4;
	protected static final int COLUMN_SECONDARY_SORTED = 5;
	protected static final int COLUMN_SECONDARY_SORTED_REVERSE = 6;
	protected static final int COLUMN_SECONDARY_SORTED_ALTERNATE = 7;
	protected static final int COLUMN_SECONDARY_SORTED_ALTERNATE_REVERSE = 8;

	/**
	 * Image names for each sort style, lower-cased and loaded from "img/<name>.png" by the header
	 * renderer.
	 */
	protected static final String[] fIcon = new String[] { "column_unsorted", "COLUMN_PRIMARY_SORTED",
			"COLUMN_PRIMARY_SORTED_REVERSE", "COLUMN_PRIMARY_SORTED_ALTERNATE",
			"COLUMN_PRIMARY_SORTED_ALTERNATE_REVERSE", "COLUMN_SECONDARY_SORTED",
			"COLUMN_SECONDARY_SORTED_REVERSE", "COLUMN_SECONDARY_SORTED_ALTERNATE",
			"COLUMN_SECONDARY_SORTED_ALTERNATE_REVERSE" };

	public class SortedColumnCellHeaderRenderer extends DefaultHeaderCellRenderer implements CellRenderer {
		/**
		 * Sized from fIcon so that every sort style constant has one icon slot.
		 */
		private Pixmap[] icons = new Pixmap[fIcon.length];
		private int fSortStyle;

		public SortedColumnCellHeaderRenderer(Control parent) {
			super(parent);
			int nb = 0;
			for (String i : fIcon) {
				// Loaded once for each renderer; an image that fails to load leaves whatever
				// loadImage returned in that slot.
				icons[nb++] = parent.getView().loadImage("img/" + i.toLowerCase() + ".png");
			}
		}

		@Override
		public void render(GraphicContext g, Object list, Object value, int row, int column, boolean selected, Rectangle bounds, EventListModel.Orientation orientation) {
			// The style returned here indexes icons directly, so it must stay within 0 to 8.
			int sortStyle = getSortingStyle(column);
			setIcon(icons[sortStyle]);
			// A null header value throws here because toString is called on it.
			super.render(g, list, value.toString(), row, column, selected, bounds, orientation);
		}
	}

	private EventListControl listControl;
	private SortingStrategy strategy;

	/**
	 * Constructs a new {@link TableComparatorChooser} and installs it on
	 * <code>table</code>.
	 *
	 * @param sortedList
	 *            the {@link SortedList} to sort
	 * @param sortingStrategy
	 *            the spec for how the table responds to multiple clicks on column
	 *            headers
	 * @param tableFormat
	 *            an accessor for the columns in the underlying list
	 */
	protected TableComparatorChooser(EventListControl table, SortedList<S> sortedList, Object sortingStrategy,
			TableFormat<? super S> tableFormat) {
		super(sortedList, tableFormat);

		// make sure the chooser strategy is supported
		validateSortingStrategy(sortingStrategy);
		// This cast is safe only because validateSortingStrategy has already rejected any other
		// type.
		strategy = (SortingStrategy) sortingStrategy;

		this.listControl = table;

		// The renderer is installed before this chooser is registered as the table's sorting
		// handler.
		listControl.setHeaderCellRenderer(new SortedColumnCellHeaderRenderer(listControl));
		// configure the table
		table.setSortingHandler(this);

	}

	/**
	 * A factory method to install a {@link TableComparatorChooser} on a
	 * {@link EventListControl}.
	 *
	 * @param table
	 *            a {@link EventListControl}
	 * @param sortedList
	 *            the {@link SortedList} to sort
	 * @param sortingStrategy
	 *            the spec for how the table responds to multiple clicks on column
	 *            headers
	 * @return a new {@link TableComparatorChooser} for the given table
	 */
	public static <S> TableComparatorChooser<S> install(EventListControl table, SortedList<S> sortedList,
			Object sortingStrategy, TableFormat<? super S> tableFormat) {
		return new TableComparatorChooser<S>(table, sortedList, sortingStrategy, tableFormat);
	}

	/**
	 * Asserts that the given <code>strategy</code> is a valid sort strategy.
	 */
	private static void validateSortingStrategy(Object sortingStrategy) {
		// Only SortingStrategy instances are accepted; null fails the instanceof test and is
		// rejected too.
		if (sortingStrategy instanceof SortingStrategy) {
			return;
		} else
			throw new IllegalArgumentException("Unrecognized sorting strategy, \"" + sortingStrategy
					+ "\", use one of "
					+ "AbstractTableComparatorChooser.SINGLE_COLUMN, "
					+ "AbstractTableComparatorChooser.MULTIPLE_COLUMN_MOUSE, or "
					+ "AbstractTableComparatorChooser.MULTIPLE_COLUMN_KEYBOARD");
	}

	/**
	 * Passes a click on a column header to the sorting strategy.
	 *
	 * @param column
	 *            the column that is clicked, zero-indexed
	 */
	public void columnClicked(int column, int clicks, boolean shift, boolean control) {
		// The strategy changes sortingState according to the click count and the shift and control
		// modifiers.
		this.strategy.columnClicked(sortingState, column, clicks, shift, control);
	}

}
