/*
 * Read-only text control that wraps its text to the zone width and paints it with its text style.
 * The text comes from the text properties through a key chosen from the UI properties. Wrapped
 * lines are cached and rebuilt on a paint after the text changes.
 */
package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.util.DOWList;
import com.ralretia.util.UIProperties;

import java.awt.event.MouseEvent;

public class StaticTextControl extends Control implements TextControl
{
	protected Pixmap fBackground;
	protected DOWList fLines;
	protected String fText;
	/**
	 * Starts true so the first paint wraps the text.
	 */
	protected boolean fTextChanged = true;
	protected TextStyle fTextStyle = new TextStyle(12, -1, 0);
	
	// Max lines is used to ensure the text will not wrap on more than 
	// the specified lines set with the @code{maxlines} property
	private int fMaxLines = Integer.MAX_VALUE;

	public StaticTextControl(View father, String name, UIProperties ui, UIProperties text)
	{
		super(father, name, ui, text);
		// If the UI properties name a key under name.text, that value is the key looked up in
		// text; for example title.text=welcome reads the string stored under welcome. Otherwise
		// the control's own name is the key.
		if (ui.getProperty(name+".text") != null)
		{
			fText = text.getProperty(ui.getProperty(name+".text"));
		}
		else
		{
			fText = text.getProperty(name);
		}
		fTextStyle.init(father, ui, name, getType());
		// Defaults to no limit when maxlines is not set.
		fMaxLines = ui.getInt("maxlines", name, getType(), Integer.MAX_VALUE);
	}

	public void setText(String textprop, UIProperties text)
	{
		fText = text.getProperty(textprop);
		fTextChanged = true;
	}

	public void setText(String dyntext)
	{
		fText = dyntext;
		fTextChanged = true;
	}

	public String getType()
	{
		return isTypeSet() ? super.getType() : "text";
	}

	public void paint(GraphicContext g)
	{
		if (fVisible && fText != null)
		{
			installAlpha(g);
			setClip(g);
			
			try
			{
				fTextStyle.preparePaint(g, fZone);
				
				// Wraps only when getCentered is -1; otherwise fLines is passed as it stands and
				// the style works from fText.
				if (fTextStyle.getCentered() == -1 && (fLines == null || fTextChanged))
				{
					fLines = GraphicUtilities.wordwrap(fText, fZone.width, g.getFontMetrics(), false);
					fTextChanged = false;
					// Drops trailing lines, so with a limit of 2 a text wrapped into 4 lines keeps
					// the first 2.
					while (fLines.size() > fMaxLines)
					{
						fLines.removeLast();
					}
				}
				fTextStyle.paint(g, fLines, fText, fZone);
			}
			finally
			{
				// Runs even if painting throws, so the clip and alpha are always restored.
				resetClip(g);
				uninstallAlpha(g);
			}
			drawDebug(g);
		}
	}

	/**
	 * Never claims the press.
	 */
	public boolean mousePressed(MouseEvent e)
	{
		return false;
	}

	public String getText()
	{
		return fText;
	}

	public TextStyle getTextStyle()
	{
		return fTextStyle;
	}

	/** Overridden to avoid creating mouse movement events.
	 * 
	 */
	public boolean trackMouseMovement()
	{
		return false;
	}
	
	
}
