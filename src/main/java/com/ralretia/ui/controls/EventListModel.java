package com.ralretia.ui.controls;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;
import ca.odell.glazedlists.gui.AdvancedTableFormat;
import ca.odell.glazedlists.gui.TableFormat;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Swing table model over a Glazed Lists EventList. It registers itself as a list listener on
 * construction, so dispose() must be called to unregister it.
 */
public class EventListModel<E> extends AbstractTableModel implements ListEventListener<E> {

    /** Single event instance reused for every change notification. */
    private final MutableTableModelEvent tableModelEvent = new MutableTableModelEvent(this);
    
    /** The source for data in this model. */
    protected EventList<E> source;
    
    /** The column format that specifies the column getValueAt() for the
        objects in the source data. */
    private TableFormat<? super E> tableFormat;

    
    /**
     * Create a EventListModel that reads data from the specified {@link EventList}
     * and extracts column values using the specified {@link TableFormat}.
     *
     * @param source The EventList that provides all data.
     * @param tableFormat Extracts column values from each element in {@link EventList}.
     */
    public EventListModel(EventList<E> source, TableFormat<? super E> tableFormat) {
        this.source = source;
        this.tableFormat = tableFormat;
        // From here on, every source change fires a table event on the thread that changed the
        // list.
        this.source.addListEventListener(this);
    }
    
    /**
     * Create a EventListModel that reads data from the specified {@link EventList} making
     * the specified properties accessible with {@link #getValueAt(int, int)}.
     *
     * @param source The EventList that provides all data.
     * @param propertyNames an array of Strings indicating the property names to
     *      read and optionally write from the objects in the target table
     * @param columnLabels an array of Strings specifying the readable column
     *      names for each property name
     * @param writable an array of boolean values specifying whether the
     *      corresponding column of a property should be editable
     */
    public EventListModel(EventList<E> source, String[] propertyNames, String[] columnLabels, boolean[] writable) {
        this(source, GlazedLists.tableFormat(propertyNames, columnLabels, writable));
    }
    
    /**
     * Get the {@link TableFormat} for this table model, which extracts column
     * values from each object in the {@link EventList} that provides data to
     * this model and returns whether each column is editable.
     */
    public TableFormat<? super E> getTableFormat() {
        return tableFormat;
    }

    public void setTableFormat(TableFormat<E> tableFormat) {
        this.tableFormat = tableFormat;
        // HEADER_ROW tells JTable that the columns changed, so it rebuilds them from the new
        // format.
        this.tableModelEvent.setStructureChanged();
        this.fireTableChanged(tableModelEvent);
    }

    /**
     * Gets the element represented by the specified row.
     */
    public E getElementAt(int index) {
        // The read lock keeps a writer from changing the list during the lookup.
        source.getReadWriteLock().readLock().lock();
        try {
        return source.get(index);
        } finally { source.getReadWriteLock().readLock().unlock(); }
    }

    /**
     * Handle a change in the underlying {@link EventList}. This change performs
     * the makes the appropriate {@link javax.swing.event.TableModelListener} notifications.
     */
    public void listChanged(ListEvent<E> listChanges) {
        handleListChange(listChanges);
    }

    /**
     * Handle a change in the underlying {@link EventList}. This change performs
     * the makes the appropriate {@link javax.swing.event.TableModelListener} notifications.
     */
    protected void handleListChange(ListEvent<E> listChanges) {

        // fire a table model event
        while (listChanges.nextBlock()) {
            int startIndex = listChanges.getBlockStartIndex();
            int endIndex = listChanges.getBlockEndIndex();
            int changeType = listChanges.getType();
                // One table event per change block. Both ends are inclusive, so a single-row
                // insert at 3 gives firstRow 3 and lastRow 3. The shared event is overwritten for
                // the next block, so listeners must not keep it.
                tableModelEvent.setValues(startIndex, endIndex, changeType);
                fireTableChanged(tableModelEvent);
        }
    }

    /**
     * Get the name of the column as expressed
     * in the <code>TableFormat</code>.
     */
    public String getColumnName(int column) {
        return tableFormat.getColumnName(column);
    }

    /**
     * Get the number of elements in the {@link EventList} that provides data
     * to this table.
     */
    public int getRowCount() {
        source.getReadWriteLock().readLock().lock();
        try {
            return source.size();
        } finally { source.getReadWriteLock().readLock().unlock(); }
    }

    /**
     * Get the number of columns to describe the data as defined by
     * the <code>TableFormat</code>.
     */
    public int getColumnCount() {
        return tableFormat.getColumnCount();
    }

    /**
     * If the TableFormat is an AdvancedTableFormat the correct column
     * class will be returned. Otherwise the default Object will be returned.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if(tableFormat instanceof AdvancedTableFormat) {
            return ((AdvancedTableFormat) tableFormat).getColumnClass(columnIndex);
        } else{
            return Object.class;
        }
    }
    
    /**
     * Gets the value for the specified column in the given row as defined
     * by the <code>TableFormat</code>.
     */
    public Object getValueAt(int row, int column) {
        source.getReadWriteLock().readLock().lock();
        try {
          return tableFormat.getColumnValue(source.get(row), column);
        } finally { source.getReadWriteLock().readLock().unlock(); }
    }

    /**
     * After this the source is null, and row count, element and value lookups must not be called.
     */
    public void dispose() {
        source.removeListEventListener(this);
        source = null;
    }

    
    public int getColumnSize(int i) {
       if(tableFormat instanceof DOWTableFormat) {
           return ((DOWTableFormat)tableFormat).getColumnSize(i);
       }
       // 0 when the format gives no sizes.
       return 0;
    }

    public Orientation getColumnOrientation(int i) {
        if(tableFormat instanceof DOWTableFormat) {
            return ((DOWTableFormat)tableFormat).getColumnOrientation(i);
        }
        return Orientation.LEFT;
    }
    
    public static enum Orientation { LEFT,CENTER,RIGHT }
    
    public int getMinColumnSize(int col) {
        if(tableFormat instanceof DOWTableFormat) {
            return ((DOWTableFormat)tableFormat).getMinColumnSize(col);
        }
        // Default minimum width when the format is not a DOWTableFormat.
        return 50;
    }
    
    /**
     * A TableModelEvent that makes the internals public so they can be modified.
     */
    final class MutableTableModelEvent extends TableModelEvent {
        public MutableTableModelEvent(TableModel source) {
            super(source);
        }

        public void setRange(int firstRow, int lastRow) {
            this.firstRow = firstRow;
            this.lastRow = lastRow;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setStructureChanged() {
            firstRow = TableModelEvent.HEADER_ROW;
            lastRow = TableModelEvent.HEADER_ROW;
            // -1 is TableModelEvent.ALL_COLUMNS.
            column = -1;
            type = TableModelEvent.UPDATE;
        }

        public void setAllDataChanged() {
            firstRow = 0;
            // By TableModelEvent convention, MAX_VALUE as lastRow means every row.
            lastRow = Integer.MAX_VALUE;
            column = -1;
            type = TableModelEvent.UPDATE;
        }

        public void setValues(int startIndex, int endIndex, int listChangeType) {
            firstRow = startIndex;
            lastRow = endIndex;
            // Glazed Lists change types mapped to the Swing constants.
            if(listChangeType == ListEvent.INSERT) {
                type = TableModelEvent.INSERT;
            } else if(listChangeType == ListEvent.DELETE) {
                type = TableModelEvent.DELETE;
            } else if(listChangeType == ListEvent.UPDATE) {
                type = TableModelEvent.UPDATE;
            }
            column = -1;
        }
    }

}
