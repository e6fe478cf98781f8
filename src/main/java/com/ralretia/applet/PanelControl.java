/*
 * A control that draws a framed panel through a PanelHelper, under the control's alpha, and is
 * skipped when not visible.
 */
package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.UIProperties;

import java.awt.event.MouseEvent;

public class PanelControl extends Control {

  private String type;
  private PanelHelper panel;
  
	public PanelControl(View father, String name, UIProperties ui, UIProperties text) {
		super(father, name, ui, text);

		type = ui.getPropertyOrDefault("type", name, "panel");
    if (type == null) {
    	type = "panel";
    }
    // Created after type is set, because the helper's property lookups use getType as their
    // fallback key.
    panel = new PanelHelper (father, ui, this);
	}

	@Override
	public String getType() {
		return type;
	}

  @Override
  public boolean mousePressed(MouseEvent e) {
  	return false;
  }
  
  @Override
  public void paint(GraphicContext g) {
  	if (!isVisible()) {
  		return;
  	}
    if (panel != null) {
      installAlpha(g);
      try {
      	panel.paint(g, fZone);

      } finally {
        // Alpha is removed in finally, so a failing panel paint does not leave it applied to later
        // drawing.
        uninstallAlpha(g);
      }
    }
  }
}
