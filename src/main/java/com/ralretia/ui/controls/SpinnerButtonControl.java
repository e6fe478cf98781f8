package com.ralretia.ui.controls;

import com.ralretia.applet.ButtonControl;
import com.ralretia.applet.View;
import com.ralretia.util.UIProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpinnerButtonControl extends ButtonControl {

    @SuppressWarnings("unused") private static final Logger log = LoggerFactory.getLogger(SpinnerButtonControl.class);
    
    /**
     * A button for the spinner
     * @param father  View that it belongs to
     * @param name    technical name
     * @param ui      UI attributes (comming from UIDescription)
     * @param text    text definitions
     */
    public SpinnerButtonControl(View father, String name, UIProperties ui,
            UIProperties text) {
        super(father, name, ui, text);
    }

    /**
     * Send back the type of the control (to find its skin)<br/>
     * here we'll find thing like "spinner-button-plus" or spinner-button-minus
     */
    public String getType() {
        // The skin lookup key depends on the button name, so the spinner's "plus" and "minus"
        // buttons get separate skins.
        return "spinner-button-"+fName;
    }
}
