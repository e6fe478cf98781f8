/*
 * Combines a tiled image button painter with a TextControlUI. The image delegate draws the
 * background first, and the text delegate draws the label over it in a colour picked per button
 * state. Subclasses can swap the image painter by overriding installImageDelegate.
 */
package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.UIProperties;

import java.awt.Color;
import java.awt.Dimension;

public class TextTiledButtonControlUI implements ControlUI {
	private Color[]  fTextcolor;
	
	private TextControlUI fTextDelegate;
	private ControlUI fImageDelegate;
	
	protected ControlUI installImageDelegate() {
		return new TiledButtonControlUI();
	}

	protected ControlUI getImageDelegate() {
		return fImageDelegate;
	}
	
	public void install(View v, UIProperties ui, Control c) {
		fImageDelegate = installImageDelegate();
		fImageDelegate.install(v, ui, c);
		
		fTextcolor = new Color[ButtonControl.State.values().length];
		for (int i = 0; i < ButtonControl.State.values().length; i++) {
			// There is no default colour: a state without a "color.<state>" key leaves null, which
			// setTextcolor logs as an error when that state is painted.
			fTextcolor[ButtonControl.State.values()[i].ordinal()] = 
					GraphicUtilities.getColor(ui.getPropertyOrDefault("color." + ButtonControl.State.values()[i].name().toLowerCase(), c.getName(), "textbutton"));
		}
		
		
		fTextDelegate = new TextControlUI();
		fTextDelegate.install(v, ui, c);
	}
	
	public void paint(GraphicContext g, Control c) {
		if(!c.isVisible()) return;
		
		fImageDelegate.paint(g, c);

		ButtonControl b = (ButtonControl)c;
		// Set on every paint because the button's state can change between paints.
		fTextDelegate.setTextcolor(fTextcolor[b.getRealState().ordinal()]);
		fTextDelegate.paint(g, c);
	}
	
	public void uninstall(Control c) {
		// Uninstalls the delegates in the reverse order of install.
		fTextDelegate.uninstall(c);
		fImageDelegate.uninstall(c);
	}
	
	public boolean shouldBringUp() {
		return fImageDelegate.shouldBringUp();
	}

	public Dimension getPreferredSize() {
		return null;
	}
}
