/*
 * Text button that paints a background image for each button state, stretched to the button's
 * bounds, before drawing its text. install loads one image per state, fills any state without an
 * image with the first image found, and then runs the parent install. Painting goes through the
 * StretchablePixmapUI image delegate and then the parent's text painting.
 */
package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.util.UIProperties;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * 
 * A text button whose per-state background image is drawn
 * stretched to the button's bounds
 *
 */
public class StretchableTextButtonUI extends TextTiledButtonControlUI
{
	/**
	 * Indexed by state ordinal.
	 */
	private Pixmap[] background;

	public ControlUI installImageDelegate()
	{
		return new StretchablePixmapUI();
	}

	@Override
	public void install(View v, UIProperties ui, Control c)
	{
		background = new Pixmap[ButtonControl.State.values().length];
		// loads the image for each button state
		for (int i = 0; i < ButtonControl.State.values().length; i++)
		{
			// The image name comes from a lookup keyed by the lowercased state name, the control
			// name and stretchablebutton.
			String imageName = ui.getPropertyOrDefault(ButtonControl.State.values()[i].name().toLowerCase(), c.getName(), "stretchablebutton");
			background[ButtonControl.State.values()[i].ordinal()] = v.loadImage(imageName);
		}

		// Set the default image if one is missing
		Pixmap backgroundN = null;
		// Finds the first loaded image in ordinal order; if every image is missing, all entries
		// stay null.
		for (int i = 0; i < ButtonControl.State.values().length; i++)
		{
			if (backgroundN == null && background[i] != null)
			{
				backgroundN = background[i];
				break;
			}
		}

		for (int i = 0; i < ButtonControl.State.values().length; i++)
		{
			background[i] = background[i] == null ? backgroundN : background[i];
		}
		super.install(v, ui, c);
	}

	@Override
	public Dimension getPreferredSize()
	{
		// Sized from the image at index 0, which after install holds the fallback if its own image
		// was missing.
		return new Dimension(background[0].getWidth(), background[0].getHeight());
	}

	@Override
	public void paint(GraphicContext g, Control c)
	{
		if (!c.isVisible())
		{
			return;
		}

		Rectangle zone = c.getBounds();

		ButtonControl b = (ButtonControl)c;

		// The drawn image follows the state from getRealState.
		ButtonControl.State s = b.getRealState();

		((StretchablePixmapUI)getImageDelegate()).drawImageAtPosition(g, background[s.ordinal()], zone.x, zone.y, zone.width, zone.height);

		// draws the text
		super.paint(g, c);
	}

	public void uninstall(Control c)
	{
		// Uninstalls only the image delegate.
		getImageDelegate().uninstall(c);
	}

	/**
	 * Delegates to the image UI
	 */
	public boolean shouldBringUp()
	{
		return getImageDelegate().shouldBringUp();
	}
}
