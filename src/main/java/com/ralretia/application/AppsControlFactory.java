/*
 * Two static name tables, filled once when the class loads, map lower-case type and look names to
 * class names, and a third picks a look for a type the UI leaves without one. createControl and
 * createControlUI look the name up, load the class by reflection and build a new instance on each
 * call. The class is not loaded until first asked for, so a wrong class name shows up only when a
 * UI uses that type or look. Any failure is logged and gives null.
 */
package com.ralretia.application;

import com.ralretia.applet.Control;
import com.ralretia.applet.ControlUI;
import com.ralretia.applet.View;
import com.ralretia.util.UIProperties;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The controls and looks a UI file can name. A type is the control's getType() name (so its
 * "&lt;type&gt;.&lt;attr&gt;" defaults apply), case-insensitive; every control is built with its
 * (View, String name, UIProperties ui, UIProperties text) constructor. An unknown name gives null.
 */
public class AppsControlFactory implements ControlFactory {

	private static final Logger log = LoggerFactory.getLogger(AppsControlFactory.class);

	/**
	 * Package prefixes of the class names: A for the applet controls and looks, C for the
	 * ui.controls ones.
	 */
	private static final String A = "com.ralretia.applet.", C = "com.ralretia.ui.controls.";

	/**
	 * These maps are written only in the static block below and only read afterwards.
	 */
	private static final Map<String, String> CONTROLS = new HashMap<String, String>();
	private static final Map<String, String> LOOKS = new HashMap<String, String>();
	/** The look of a type when its UI names none. */
	private static final Map<String, String> DEFAULT_LOOKS = new HashMap<String, String>();

	private static void control(String type, String className) {
		// Keys are lower-cased here so mixed-case registrations such as "ComboBoxControl" match
		// createControl, which lower-cases the type before looking it up.
		CONTROLS.put(type.toLowerCase(), className);
	}

	static {
		control("button", A + "ButtonControl");
		control("statebutton", A + "StateButtonControl");
		control("textbutton", A + "TextButtonControl");
		control("textstatebutton", A + "TextStateButtonControl");
		control("checkbox", A + "Checkbox");
		control("tab", A + "TabControl");
		control("text", A + "StaticTextControl");
		control("coloredtext", A + "StaticColoredTextControl");
		control("htmltext", A + "HTMLControl");
		control("BackgroundControl", A + "BackgroundControl");
		control("image", A + "ImageControl");
		control("tiled", A + "TiledBackgroundControl");
		control("solid", A + "SolidBackgroundControl");
		control("ruler", A + "RulerControl");
		control("spinningwheel", A + "SpinningWheelControl");
		control("ProgressBar", A + "ProgressBar");
		control("Popup", A + "Popup");
		control("ComboBoxControl", A + "ComboBoxControl");
		control("RadioButtonGroupControl", A + "RadioButtonGroupControl");
		control("panel", A + "PanelControl");
		control("chat", A + "ChatControl");
		control("v-scrollbar", C + "ScrollbarControl");
		control("h-scrollbar", C + "HorizontalScrollbarControl");
		control("list", C + "ListControl");
		control("EventListControlControl", C + "EventListControl");
		control("StatusTextControl", C + "StaticListControl");
		control("slider", C + "SliderControl");
		control("spinner", C + "SpinnerControl");
		control("textfield", C + "TextFieldControl");
		control("textarea", C + "TextAreaControl");
		control("scrolltext", C + "ScrollableTextControl");
		control("gradient", C + "GradientControl");
		control("fileimage", C + "FileImageControl");
		control("loadedimage", C + "LoadedImageControl");
		control("httpimage", C + "HttpImageControl");
		control("PasswordWindow", C + "PasswordWindow");
		control("SwingComponent", C + "SwingControl");

		// These keys are stored as written, so each must already be lower case, because
		// createControlUI lower-cases the look before the lookup.
		LOOKS.put("pixmap", A + "PixmapUI");
		LOOKS.put("pixmapbutton", A + "PixmapButtonUI");
		LOOKS.put("stretchable", A + "StretchablePixmapUI");
		LOOKS.put("stretchablebutton", A + "StretchableButtonUI");
		LOOKS.put("stretchabletext", A + "StretchableTextButtonUI");
		LOOKS.put("text", A + "TextControlUI");
		LOOKS.put("textbutton", A + "TextButtonControlUI");
		LOOKS.put("textpixmap", A + "TextPixmapButtonControlUI");
		LOOKS.put("tiled", A + "TiledButtonControlUI");
		LOOKS.put("texttiled", A + "TextTiledButtonControlUI");
		LOOKS.put("solid", A + "SolidRectangleControlUI");
		LOOKS.put("roundsolid", A + "SolidRoundRectangleControlUI");
		LOOKS.put("chat", A + "ChatControlUI");
		LOOKS.put("scrollbar", C + "ScrollbarControlUI");
		LOOKS.put("stretchablescrollbar", C + "StrechableScrollbarControlUI");

		// Keys are lower-case control types and values are keys of LOOKS; for example a checkbox
		// with no "ui" key gets "textpixmap", which is TextPixmapButtonControlUI.
		DEFAULT_LOOKS.put("button", "pixmapbutton");
		DEFAULT_LOOKS.put("statebutton", "pixmapbutton");
		DEFAULT_LOOKS.put("textbutton", "textbutton");
		DEFAULT_LOOKS.put("textstatebutton", "textpixmap");
		DEFAULT_LOOKS.put("checkbox", "textpixmap");
		DEFAULT_LOOKS.put("tab", "textpixmap");
		DEFAULT_LOOKS.put("backgroundcontrol", "pixmap");
		DEFAULT_LOOKS.put("image", "pixmap");
		DEFAULT_LOOKS.put("solid", "solid");
		DEFAULT_LOOKS.put("chat", "chat");
		DEFAULT_LOOKS.put("scrollbar", "scrollbar");
	}

	public AppsControlFactory() {
	}

	@Override
	public Control createControl(View v, String name, String type, UIProperties ui, UIProperties str) {
		// A null type, or one not registered, gives null with nothing logged; "PROGRESSBAR"
		// matches the "progressbar" entry.
		String className = type == null ? null : CONTROLS.get(type.toLowerCase());
		if (className == null)
			return null;
		try {
			// The constructor must take exactly (View, String, UIProperties, UIProperties); a
			// control class with any other signature ends in the NoSuchMethodException branch.
			return (Control) Class.forName(className)
					.getConstructor(View.class, String.class, UIProperties.class, UIProperties.class)
					.newInstance(v, name, ui, str);
		} catch (InvocationTargetException e) {
			// SLF4J takes a trailing Throwable as the exception to log, so the constructor's own
			// failure, not its reflective wrapper, is what the log shows.
			log.error("Control {} of type {} failed to build", name, type, e.getCause());
			return null;
		} catch (ReflectiveOperationException | LinkageError e) {
			log.error("Control class {} for type {} is not available", className, type, e);
			return null;
		}
	}

	@Override
	public ControlUI createControlUI(String look, String type) {
		// An explicit look always wins over the type's default. A type with no default, such as
		// "slider", leaves look null.
		if (look == null)
			look = type == null ? null : DEFAULT_LOOKS.get(type.toLowerCase());
		String className = look == null ? null : LOOKS.get(look.toLowerCase());
		if (className == null) {
			// Only a look that was named or defaulted yet is unknown gets logged; having no look
			// at all is not treated as an error.
			if (look != null)
				log.error("Unknown look '{}' for type {}", look, type);
			return null;
		}
		try {
			// Looks are built with their no-argument constructor, a fresh one for each control.
			return (ControlUI) Class.forName(className).getConstructor().newInstance();
		} catch (ReflectiveOperationException | LinkageError e) {
			log.error("Look class {} is not available", className, e);
			return null;
		}
	}
}
