/*
 * Holds the font, colour, size, style, alignment and optional shadow used to draw text, read from
 * control properties by init or set directly. Drawing takes two calls: preparePaint saves the
 * context's colour and font and applies the style's own, then paint draws the shadow copies and
 * the text and restores the saved font and colour. The shadow is a second TextStyle built inside
 * init and painted four times around the text before the text itself.
 */
package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.DOWIterator;
import com.ralretia.util.DOWList;
import com.ralretia.util.UIProperties;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.util.StringTokenizer;

/** Style used to paint text: font, color, size, alignment and optional shadow.
 *
 */
public class TextStyle
{
    /** Base font, before style and size are applied */
    private Font fFont;
    
    /**
     * The base font with fStyle and fSize applied. updateFont recomputes it whenever the font,
     * size or style changes, and it is null while no base font is set.
     */
    private Font fDerivedFont;
    private Color fColor;
    private int fSize;
    /**
     * -1 draws word-wrapped prepared lines; 0, 1 and 2 align one line left, center or right.
     */
    private int fCentered;
    private int fStyle;

    /** Contains the AWT Style for the base style names. */
	private static final int fBaseStyleAWT[] =
	{
	    Font.PLAIN,
	    Font.BOLD,
	    Font.ITALIC
	};

    /** Base styles names . */
	private static final String[] fBaseStyle =
	{
	    "plain", "bold", "italic"
	};

    /** Last font should be saved */
    private Font fOldfont; 
    private Color fOldColor;
    
    /** Does it has shadow */
    private boolean fHasShadow = false;
    /** text style for shadow */
    private TextStyle fShadowStyle;
    /** Offset for shadow */
    private Dimension fShadowOffset = null;
    /** Size scale for shadow */
	private float fShadowScale = 1.0F;
	/** Size offset for shadow */
	private int fShadowSize = 1;


    /**
     * No font is set here, so getFont returns null until setFont or preparePaint supplies one.
     */
    public TextStyle(int size, int centered, int style) {
        this.fSize = size;
        this.fCentered = centered;
        this.fStyle = style;
    }
    
    public TextStyle(View view, String name, UIProperties ui, String type) {
    	init(view,ui,name,type);
    }
    
    public void init(View view, UIProperties ui, String name, String type) {
    	// Init text style for normal text
		if(ui.getPropertyOrDefault("color", name, type) != null) {
			setColor(GraphicUtilities.getColor(
					ui.getPropertyOrDefault("color", name, type)));
		} else {
			setColor(Color.white);
		}
		
		if(ui.getPropertyOrDefault("size", name, type)  != null) {
			setSize(Integer.parseInt(ui.getPropertyOrDefault("size", name, type)));
		}
		
		if(ui.getPropertyOrDefault("style", name, type)  != null)
		{
			String str = ui.getPropertyOrDefault("style", name, type);
			// Several names can be joined with '+', e.g. "bold+italic" gives BOLD|ITALIC. Unknown
			// names are ignored, so "underline" alone yields PLAIN.
			StringTokenizer tokenizer = new StringTokenizer(str, "+");
			int nbWords = tokenizer.countTokens();
			int style = Font.PLAIN;
			for (int j = 0; j < nbWords; j++)
			{
				String styleName = tokenizer.nextToken();
				for (int i = 0; i < fBaseStyle.length; i++)
				{
					if (fBaseStyle[i].equalsIgnoreCase(styleName))
					{
						style |= fBaseStyleAWT[i];
						break;
					}
				}
			}
			// Applied only when "style" is present; otherwise the constructor's style stays.
			setStyle(style);
		}
		
		if(ui.getPropertyOrDefault("align", name, type) != null) {
			String ori = ui.getPropertyOrDefault("align", name, type);
			if(ori.equalsIgnoreCase("LEFT"))
				setCentered(0);
			else if(ori.equalsIgnoreCase("RIGHT"))
				setCentered(2);
			else if(ori.equalsIgnoreCase("CENTER"))
				setCentered(1);
		}

		if(ui.getPropertyOrDefault("font", name, type) != null) {
			Font font = view.getFont(ui.getPropertyOrDefault("font", name, type));
			setFont(font);
		}
    	
		String scale  = ui.getPropertyOrDefault("shadow.scale", name, type); 
		String shadowSize = ui.getPropertyOrDefault("shadow.size", name, type); 
		String offset = ui.getPropertyOrDefault("shadow.offset", name, type);
		String color = ui.getPropertyOrDefault("shadow.color", name, type);
		// Any one of the four shadow keys switches the shadow on, and the other three then take
		// their defaults.
		fHasShadow = (scale != null) || (shadowSize != null) || (offset != null) || (color != null); 
		
		if (fHasShadow) {
			// Shadow offset
			fShadowOffset = GraphicUtilities.getDimension(offset);
			if (fShadowOffset == null) {
				fShadowOffset = new Dimension();
			}


			fShadowSize = ui.getInt("shadow.size", name, type, 1);
			fShadowScale = ui.getFloat("shadow.scale", name, type, 1);
			
			// Example: text size 12 with scale 1.5 gives a shadow size of 18. The shadow copies
			// this style's current size, style, alignment and derived font, so later setters on
			// this style do not reach it.
			int size = (int)(getSize() * fShadowScale);
			
			// Build shadow style
			fShadowStyle = new TextStyle(size, getCentered(), getStyle());
			fShadowStyle.setFont(getFont());
			Color c = GraphicUtilities.getColor(color);
			// The default shadow colour is half-transparent black.
			fShadowStyle.setColor((c != null) ? c : new Color(0,0,0,128));
		}
    }

    
    public void preparePaint(GraphicContext g, Rectangle zone) {
        fOldColor = g.getColor();
        setColor(g);
        // The old font must be captured before setFont(g), which falls back to it when no font is
        // set.
        fOldfont = g.getFont();
        setFont(g);
    	
    }

    public void paint(GraphicContext g, DOWList lines, String text, Rectangle zone) {
    	// The shadow is painted first so the text is drawn over it.
    	paintShadow(g, lines, text, zone);
    	paintText(g, lines, text, zone);
    	resetFont(g);
    	resetColor(g);
    }
    
	protected void setFont(GraphicContext g) {
        if(getFont() == null) {
        	// Adopts the context's current font as the base font and derives style and size from
        	// it; this choice persists for later paints.
        	setFont(fOldfont);
        }
        
        g.setFont(getFont());
	}

	protected void setColor(GraphicContext g) {
        if(getColor() != null) {
        	g.setColor(getColor());
        }
	}
	
	protected void resetColor(GraphicContext g) {
        if(getColor() != null) {
        	g.setColor(fOldColor);
        }
	}

	protected void resetFont(GraphicContext g) {
        if((getFont() != null) || (getStyle() != Font.PLAIN) || (getSize() != -1))
        {
        	g.setFont(fOldfont);
        	// Cleared after use; preparePaint must run again before the next paint.
        	fOldfont = null;
        }	
    }
    

    protected void paintText(GraphicContext g, DOWList lines, String text,
			Rectangle zone) {
    	// Re-applied because the shadow pass leaves the context with the shadow's font and colour.
    	setColor(g);
        setFont(g);
        FontMetrics fm = g.getFontMetrics();
        
        if( getCentered() != -1)
        {
           	GraphicUtilities.drawCellText(g, zone, text,null,getCentered());
        } else {
			// Example: ascent 10 and descent 3 put baselines at zone.y+10, +24 and +38, each line
			// starting one pixel right of zone.x.
			int line = zone.y + fm.getAscent();
			int inc = fm.getDescent() + fm.getAscent() + 1;
	        
	        // In the unaligned mode, null lines draw nothing.
	        if(lines != null) {
	        	DOWIterator e = lines.iterator();
	        	while(e.hasNext())
	        	{
	        		String s = (String)e.next();
	        		g.drawString(s,zone.x+1,line);
	        		line += inc;
	        	}
	        }
        }
	}

    protected void paintShadow(GraphicContext g, DOWList lines, String text,
			Rectangle zone) {
    	if (fHasShadow) {
    		paintUpperBitOfShadow(g, lines, text, zone);
    		paintLowerBitOfShadow(g, lines, text, zone);
    		paintLeftBitOfShadow(g, lines, text, zone);
    		paintRightBitOfShadow(g, lines, text, zone);
    	}
	}

	private void paintUpperBitOfShadow(GraphicContext g, DOWList lines,
			String text, Rectangle zone) {
		// Shifts this copy left by fShadowSize; the lower, left and right helpers shift it right,
		// up and down respectively.
		paintShadow(g, lines, text, zone, -fShadowSize, 0);
	}

	private void paintLowerBitOfShadow(GraphicContext g, DOWList lines,
			String text, Rectangle zone) {
		paintShadow(g, lines, text, zone, fShadowSize, 0);
	}

	private void paintLeftBitOfShadow(GraphicContext g, DOWList lines,
			String text, Rectangle zone) {
		paintShadow(g, lines, text, zone, 0, -fShadowSize);
	}

	private void paintRightBitOfShadow(GraphicContext g, DOWList lines,
			String text, Rectangle zone) {
		paintShadow(g, lines, text, zone, 0, fShadowSize);
	}

	private void paintShadow(GraphicContext g, DOWList lines, String text,
			Rectangle zone, int horizontalOffset, int verticalOffset) {
		Rectangle right = new Rectangle(zone);
		right.translate(horizontalOffset, verticalOffset);
		// The extra shift comes from "shadow.offset", which is (0,0) when absent.
		right.translate(fShadowOffset.width, fShadowOffset.height);
		// The shadow style is prepared and drawn but not reset. This style's paintText then
		// re-applies the main font and colour, and paint's reset restores the state the main
		// preparePaint saved.
		fShadowStyle.preparePaint(g, right);
		fShadowStyle.paintText(g, lines, text, right);
	}

	public Font getFont() {
		return fDerivedFont;
	}

	public void setFont(Font font) {
		this.fFont = font;
		updateFont();
	}
	
	public void updateFont() {
		// getSize() is an int passed as the float size, e.g. 12 becomes 12.0f.
		fDerivedFont = (fFont != null) ? fFont.deriveFont(getStyle(),getSize()) : null; 
	}

	public Color getColor() {
		return fColor;
	}

	public void setColor(Color color) {
		this.fColor = color;
	}

	public int getSize() {
		return fSize;
	}

	public void setSize(int size) {
		this.fSize = size;
		updateFont();
	}

	public int getCentered() {
		return fCentered;
	}

	public void setCentered(int centered) {
		this.fCentered = centered;
	}

	public int getStyle() {
		return fStyle;
	}

	public void setStyle(int style) {
		this.fStyle = style;
		updateFont();
	}
}
