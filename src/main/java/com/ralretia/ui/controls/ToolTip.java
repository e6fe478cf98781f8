/*
 * Shows a multi-line tip with simple bold and italic markup in a small Canvas laid over the
 * enclosing Applet or window. addToolTip measures every line with the tip font, sizes and
 * positions the canvas near the given point, and inserts it into that container. removeToolTip
 * takes it out and restores the container's layout. Lines are split on "<br>" by getLine, which
 * advances the shared cursor is, so every pass over the lines first resets it to 0. computeWidth
 * and drawStringHtml walk each line from marker to marker, switching font style as they go.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Window;

/**
 * Lightweight tooltip that is added at index 0 of the enclosing Applet or window, whose layout is
 * set to null while the tip is shown and restored when it is removed.
 */
public class ToolTip extends Canvas
{ private static final long serialVersionUID = 5120847000831711168L;

	/**
	 * Lines are separated by "<br>"; each line may contain the markers listed in langage.
	 */
	protected String	tip;
	protected Component	owner;
	/**
	 * Found lazily by findMainContainer on the first addToolTip, then reused.
	 */
	private   Container mainContainer;
	private   LayoutManager mainLayout;
	/**
	 * Guards removeToolTip so that remove(0) runs only after this tip was added.
	 */
	private   boolean	shown;
	private	  final Font	fFont;

	private final int VERTICAL_OFFSET = 30;
	private final int HORIZONTAL_ENLARGE = 10;

	private final Color back = Color.yellow;
	private final Color ink = Color.black;

	public ToolTip(String text, Component component, Font font)
	{	tip = text;
		owner = component;
		fFont = font;
		setBackground(new Color(255, 255, 220));
	}

	public void paint(Graphics g)
	{
		g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
		Font old = g.getFont();
		g.setFont(fFont);
		FontMetrics f = g.getFontMetrics();
		int y;

		int nbline = 0;
		String sl;
		// getLine consumed the text in any earlier pass, so the cursor must be rewound before
		// measuring.
		is=0;
		int imax=0;
		int width=0;
		while((sl=getLine())!=null)
		{	nbline++;
			// With null metrics the width is read from g's current font, and any markers in the
			// line change g's font as a side effect.
			if ((width = computeWidth(g, sl, null)) > imax)
				imax = width;
		}
		y = 0;
		y += f.getHeight() - 2;
		g.setColor(ink);
		is=0;
		// Every line starts at the offset that centres the widest one: a 100-px canvas with an
		// 80-px widest line gives t = 10.
		int t = (getSize().width-imax) / 2;
		if(t <= 0) t = 1;
		while((sl=getLine())!=null)
		{	drawStringHtml(g, sl,t, y);
			y += f.getHeight();
		}

		g.setFont(old);
	}

    /**
     * Returns the next line of the tip, split on "<br>", or null when done.
     */
	protected String getLine()
    {	String r;
        if(tip == null)
        	return null;
        if(is >= tip.length())
        	return null;
        // "<br>" is four characters, hence ex+4. For "ab<br>cd" the calls return "ab", then "cd",
        // then null; a trailing "<br>" yields no empty last line.
        int ex = tip.indexOf("<br>", is);
        if(ex == -1)
        {	r = tip.substring(is);
        	is = tip.length();
        } else
        {	r = tip.substring(is, ex);
        	is = ex+4;
        }
        return r;
    }

    /**
     * Sums the widths of the text runs between markers. When fmorig is given, every run is
     * measured with it, so style changes do not alter the result.
     */
    int computeWidth(Graphics g, String s, FontMetrics fmorig)
	{	int i, x;
		i = 0;
		x = 0;
		int w = 0;
		for(i = indexOfMark(s); i >= 0; i = indexOfMark(s))
		{	String sdes = s.substring(0, i);
			FontMetrics	fm;
			if (fmorig == null)
				fm = g.getFontMetrics();
			else
				fm = fmorig;

			x += fm.stringWidth(sdes);
			s = s.substring(i);
			if( s.startsWith("<b>"))
		    {
		        Font f = fmorig == null? g.getFont(): fmorig.getFont();
		        // Style constants: 1 is bold, 2 is italic, 0 is plain.
		        g.setFont(new Font(f.getName(), 1, f.getSize()));
		        s = s.substring(3);
		    }
		    if(s.startsWith("<i>"))
		    {
		        Font f = fmorig == null? g.getFont(): fmorig.getFont();
		        g.setFont(new Font(f.getName(), 2, f.getSize()));
		        s = s.substring(3);
		    }
		    // Either closing marker returns to plain, so "<b><i>x</i>y" draws y plain, not bold.
		    if(s.startsWith("</b>") || s.startsWith("</i>"))
		    {
		        Font f = fmorig == null? g.getFont(): fmorig.getFont();
				g.setFont(new Font(f.getName(), 0, f.getSize()));
		        s = s.substring(4);
		    }
		}
		FontMetrics fm = fmorig == null? g.getFontMetrics(): fmorig;
		x += fm.stringWidth(s);
		return x;
	}

	/**
	 * x advances by each run's width in the font that was current when the run was drawn.
	 */
	void drawStringHtml(Graphics g, String s, int x, int y)
	{	int i;
		i = 0;
		for(i = indexOfMark(s); i >= 0; i = indexOfMark(s))
		{	String sdes = s.substring(0, i);
			g.drawString(sdes, x, y);
		    FontMetrics fm = g.getFontMetrics();
		    x += fm.stringWidth(sdes);
		    s = s.substring(i);
		    if( s.startsWith("<b>"))
		    {
		        Font f = g.getFont();
		        g.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
		        s = s.substring(3);
		    }
		    if(s.startsWith("<i>"))
		    {
		        Font f = g.getFont();
		        g.setFont(new Font(f.getName(), Font.ITALIC, f.getSize()));
		        s = s.substring(3);
		    }
		    if(s.startsWith("</b>") || s.startsWith("</i>"))
		    {
		        Font f = g.getFont();
		        g.setFont(new Font(f.getName(), Font.PLAIN, f.getSize()));
		        s = s.substring(4);
		    }
		}
		if(s.length() > 0)
		{
		    g.drawString(s, x, y);
		}
	}

	/**
	 * Returns the earliest position of any marker, or -1 if there is none: for "a</i>b<b>", "</i>"
	 * at 1 wins over "<b>" at 6.
	 */
	int indexOfMark(String s)
	{	int is = 0;
		int mm = -1;
		int mi = -1;
		for(int i = 0; langage[i].length()>0; i++)
		{	if((is = s.indexOf(langage[i])) >= 0)
			{	if(is < mm || mm == -1)
				{	mm = is;
					mi = i;
				}
			}
		}
		return mm;
	}

	/**
	 * The empty last entry ends the search loop in indexOfMark.
	 */
	private final String [] langage = {	"<b>",
										"<i>",
										"</b>",
										"</i>",
										""};
	int is;

	public void addToolTip(int x, int y, Rectangle bounds)
	{

		if (mainContainer == null)
			findMainContainer();

		// A null layout keeps the setLocation calls below from being overridden during validate.
		mainContainer.setLayout(null);

		FontMetrics fm = getFontMetrics(fFont);

		int nbline = 0;
		String sl;
		is = 0;
		int imax = 0;
		int width = 0;
		while((sl = getLine()) != null)
		{	nbline++;
			if ((width = computeWidth(owner.getGraphics(), sl, fm)) > imax)
				imax = width;
		}

		// Adds padding around the text: a widest line of 80 px and 2 lines of height 15 give 86 by
		// 36.
		setSize(imax + 4 + 2, nbline * fm.getHeight() + 4 + 2);

		Point location = new Point();

		location.x = x + 0;
		// The tip starts 20 px below the given point.
		location.y = y + 20;

		Dimension size = new Dimension(getSize().width, getSize().height);

		setLocation(location.x, location.y);

		// If the right edge would pass the container, the tip is shifted left to leave a 5-px
		// margin.
		if ((getLocation().x + getSize().width) > mainContainer.getSize().width)
			setLocation(mainContainer.getSize().width - getSize().width - 5, getLocation().y);

		// If the bottom would pass the container, the tip is moved up by its height plus 20,
		// placing it above the point.
		if (mainContainer.getSize().height < (getLocation().y + getSize().height))
			setLocation(getLocation().x, getLocation().y - (getSize().height + 20));

		// In AWT the child at index 0 is drawn on top of its siblings.
		mainContainer.add(this, 0);
		mainContainer.validate();

		repaint();

		shown = true;

	}

	public void dispose()
	{
		removeToolTip();
	}

	public void removeToolTip()
	{
		if (shown)
		{
			// Removes child 0, which is this tip only while nothing else has been inserted at
			// index 0.
			mainContainer.remove(0);
			mainContainer.setLayout(mainLayout);
			mainContainer.validate();
		}

		shown = false;
	}

	/**
	 * Walks up the owner's parents to the enclosing Applet or window.
	 */
	public void findMainContainer()
	{
		Container parent;
		// Loops until an Applet or a window is found, so the owner must sit inside one.
		for (parent = owner.getParent(); (!(parent instanceof Applet) && !(parent instanceof Window)); parent = parent.getParent());
		mainContainer = parent;
		// Saved here so that removeToolTip can restore it after the null layout.
		mainLayout = mainContainer.getLayout();
	}

}
