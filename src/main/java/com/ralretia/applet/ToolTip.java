/*
 * Shows a multi-line tooltip as a bordered canvas placed on top of the first Applet or Window
 * above its owner. A small markup is supported: "<br>" splits lines, and <b>, <i>, </b> and </i>
 * switch the font style. addToolTip finds that container, switches it to a null layout, sizes the
 * canvas from the measured line widths and places it near the given point. removeToolTip takes the
 * canvas out again and restores the saved layout. paint and addToolTip both walk the text through
 * getLine, which advances the shared cursor is, so each pass first resets it to 0.
 */
package com.ralretia.applet;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * Tooltip drawn as a lightweight canvas placed on top of the enclosing Applet or window with its
 * layout set to null, so it can sit at absolute coordinates over other components.
 */
public class ToolTip extends Canvas {

	private static final long serialVersionUID = 5120847000831711168L;
	protected String       tip;
	protected Component    owner;
	private   Container    mainContainer;
	private LayoutManager  mainLayout;
	private boolean        shown;
	private Font                     fFont;

	private final int    VERTICAL_OFFSET = 30;
	private final int    HORIZONTAL_ENLARGE = 10;
	private Color         back = Color.yellow;
	private Color         ink = Color.black;
  /**
   * The four recognised style tags; the trailing empty string is the sentinel that stops the scan
   * in indexOfMark.
   */
  private String[] langage = {"<b>","<i>","</b>","</i>",""};
  /**
   * Read position in tip used by getLine; every pass over the lines must reset it to 0 or it
   * yields nothing.
   */
  int is;
 

	public ToolTip(final String tip, final Component owner, final Font font) {
		this.tip   = tip;
		this.owner = owner;
		this.fFont = font;
		setBackground(new Color(255, 255, 220));
	}

	@Override
	public void paint(final Graphics g) {
		g.drawRect(0, 0, getSize().width-1, getSize().height-1);
		final Font old = g.getFont();
		g.setFont(fFont);
		final FontMetrics f=g.getFontMetrics();

		int nbline=0;
			is=0;
		String sl;
    int imax=0, width=0;
  	// First pass finds the widest line, measured with the live Graphics so the font changes made
  	// by tags count.
  	while ((sl=getLine())!=null){
  		nbline++;
  		if ((width=computeWidth(g,sl,null)) > imax)
        	imax=width;
		  }
      int y=0;
			y+=f.getHeight()-2;
			g.setColor(ink);
			is=0;
			// Centres the text block: a 100-pixel-wide canvas with a widest line of 80 gives t =
			// 10, and t is never below 1.
			int t=(getSize().width-imax)/2;
			if (t<=0)t=1;
  		while ((sl=getLine())!=null){
        drawStringHtml(g,sl, t, y);
        y+=f.getHeight();
		  }
			g.setFont(old);
	}

  /**
   * Returns the text up to the next "<br>" and moves is past its 4 characters: for "a<br>b" it
   * yields "a", then "b", then null. A trailing "<br>" adds no empty line because is then equals
   * the length.
   */
  protected String getLine(){
    if (tip==null)return null;
    if (is>=tip.length())return null;
    int ex=tip.indexOf("<br>",is);    
    String r=null;
    if (ex == -1){
      r=tip.substring(is);
      is=tip.length();
    } else { 
      r=tip.substring(is,ex);
      is=ex+4;
    }    
    return r;
  }
  
  /**
   * Adds up the widths of the plain runs between tags and switches g's font at each tag. With
   * fmorig null, each run is measured in g's current font. With fmorig set, every run uses fmorig,
   * so styles do not change the result, though g's font is still replaced.
   */
  int computeWidth(final Graphics g, String s, final FontMetrics fmorig) {
    int i,x=0,w=0;
    FontMetrics fm;
    for (i=indexOfMark(s);i>=0;i=indexOfMark(s)){
      String sdes=s.substring(0,i);
      if (fmorig==null)
    	  fm=g.getFontMetrics();
      else
    	  fm=fmorig;
      x+=fm.stringWidth(sdes);
      s=s.substring(i);
      if (s.startsWith("<b>")){
    	final Font f = (fmorig==null)?g.getFont():fmorig.getFont();
        g.setFont(new Font(f.getName(),Font.BOLD,f.getSize()));
        s=s.substring(3);
      }
      if (s.startsWith("<i>")){
    	final Font f = (fmorig==null)?g.getFont():fmorig.getFont();
        g.setFont(new Font(f.getName(),Font.ITALIC,f.getSize()));
        s=s.substring(3);
      }      
      if (s.startsWith("</b>")  || s.startsWith("</i>")){
    	final Font f = (fmorig==null)?g.getFont():fmorig.getFont();
        g.setFont(new Font(f.getName(),Font.PLAIN,f.getSize()));
        s=s.substring(4);
      }
    }
    fm=(fmorig==null)?g.getFontMetrics():fmorig;
    x+=fm.stringWidth(s);
    return x;
  }


  /**
   * Draws each run at x, advances x by its width in the font then in force, and then applies the
   * tag that follows.
   */
  void drawStringHtml(final Graphics g, String s, int x, final int y) {
    for (int i=indexOfMark(s);i>=0;i=indexOfMark(s)){
      final String sdes=s.substring(0,i);
      g.drawString(sdes,x,y);
      final FontMetrics fm=g.getFontMetrics();
      x+=fm.stringWidth(sdes);
      s=s.substring(i);
      if (s.startsWith("<b>")) {
    	final Font f = g.getFont();

        g.setFont(new Font(f.getName(),Font.BOLD,f.getSize()));
        s=s.substring(3);
      }
      if (s.startsWith("<i>")){
    	final Font f = g.getFont();
        g.setFont(new Font(f.getName(),Font.ITALIC,f.getSize()));
        s=s.substring(3);
      }      
      if (s.startsWith("</b>")  || s.startsWith("</i>")){
    	final Font f = g.getFont();
        g.setFont(new Font(f.getName(),Font.PLAIN,f.getSize()));	
        s=s.substring(4);
      }
    }
    if (s.length()>0) g.drawString(s,x,y);
  }


  /**
   * Returns the earliest position of any tag, or -1 if there is none: for "x</i>y<b>" it returns
   * 1. Each returned position starts one of the tags, so every loop step in the callers strips at
   * least 3 characters.
   */
  int indexOfMark(final String s){

    int mi=-1;
    int mm=-1;
    int is;
    for (int i=0;langage[i].length()>0;i++){
       if ((is=s.indexOf(langage[i])) >=0 && (is<mm || mm==-1)){
          mi=i;
          mm=is;
       }
    }
    return mm;
  }

	/**
	 * Measures with the metrics of fFont and sizes the canvas to the widest line plus 6 by the
	 * line count times the font height plus 6. It is then placed 20 pixels below (x, y).
	 */
	public void addToolTip(final int x, final int y, final Rectangle bounds) {
		if (mainContainer == null) {
			findMainContainer();
		}
		// A null layout keeps the location set below from being overridden when the container
		// validates.
		mainContainer.setLayout(null);
		final FontMetrics fm = getFontMetrics(fFont);

    int nbline=0;
		is=0;
		String sl;
    int imax=0, width=0;

  	while ((sl=getLine())!=null){
  		nbline++;
  		if ((width=computeWidth(owner.getGraphics(),sl,fm)) > imax){
        	imax=width;
  		}
  	}
	  setSize(imax+4+2,(nbline*fm.getHeight())+4+2);
    final Point location = new Point();
		location.x=x+0;
		location.y=y+20;
		getSize();
		setLocation(location.x,location.y);
		
		
		// Shifts the tooltip left so it stays 5 pixels inside the right edge: a container 400
		// wide, a tooltip 100 wide and x = 350 give x = 295.
		if(getLocation().x + getSize().width > mainContainer.getSize().width)
		{
			setLocation(mainContainer.getSize().width - getSize().width - 5,  getLocation().y); 
		}
		// If the bottom would overflow, the tooltip flips above the point by moving up by its own
		// height plus 20.
		if(mainContainer.getSize().height < (getLocation().y + getSize().height))
			setLocation(getLocation().x, getLocation().y - (getSize().height + 20));


    	// Index 0 is the top of the container's z-order; removeToolTip relies on the tooltip still
    	// being at index 0.
    	mainContainer.add(this,0);
		mainContainer.validate();
    	repaint();
		shown = true;
	}
	
	public void dispose() {
		removeToolTip();
	}

	public void removeToolTip() {
		// Only a shown tooltip is removed: the component at index 0 is taken out and the layout
		// saved by findMainContainer is put back.
		if(shown) {
			mainContainer.remove(0);
			mainContainer.setLayout(mainLayout);
			mainContainer.validate();
		}
		shown = false;
	}

	/**
	 * Walks up from owner to the first Applet or window ancestor. owner must already be in such a
	 * hierarchy, or the walk reaches a null parent.
	 */
	public void findMainContainer() {
		Container parent = owner.getParent();
		while ((!(parent instanceof Applet)) && (!(parent instanceof Window)) ) {
			parent = parent.getParent();
		}
		mainContainer = parent;

		// Saved so removeToolTip can restore the layout after addToolTip sets it to null.
		mainLayout = mainContainer.getLayout();
	}


}
