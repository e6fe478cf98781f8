package com.ralretia.ui.controls;

import java.awt.Rectangle;

public interface MultiplePartsControl {

    /**
     * Compute the position of a particular part
     */
    public Rectangle getPart(Object id);
}
