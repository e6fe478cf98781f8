/*
 * A ScrollbarControl that only changes the type name it reports, to "h-scrollbar". All of its
 * behaviour comes from the parent class.
 */
package com.ralretia.ui.controls;

import com.ralretia.applet.View;
import com.ralretia.util.UIProperties;

public class HorizontalScrollbarControl extends ScrollbarControl {

    public HorizontalScrollbarControl(View father, String name, UIProperties ui, UIProperties text) {
        super(father, name, ui, text);
    }

    public String getType() {
        return "h-scrollbar";
    }

}
