/*
 * Per-column width, minimum width and alignment hints, which EventListModel reads when its table
 * format implements this.
 */
package com.ralretia.ui.controls;

public interface DOWTableFormat {
    int getColumnSize(int i);

    int getMinColumnSize(int col);

    EventListModel.Orientation getColumnOrientation(int i);
    
}
