package com.ralretia.application;

import com.ralretia.applet.Control;
import com.ralretia.applet.ControlUI;
import com.ralretia.applet.View;
import com.ralretia.util.UIProperties;

/**
 * Turns the type name a UI file gives a control into the control, and a look name into its
 * ControlUI. Both return null for a name they don't know.
 */
public interface ControlFactory {

	/**
	 * Builds the control from the UI file's type name; an unknown type gives null, not an
	 * exception.
	 */
	Control createControl(View v, String name, String type, UIProperties ui, UIProperties str);

	/**
	 * @param look the "ui" key of the control, or null for the default look of the type
	 * @param type the control type
	 */
	ControlUI createControlUI(String look, String type);
}
