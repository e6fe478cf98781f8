/*
 * A drop-down selector that holds Popup.Label items and a selected index. It draws a track (one
 * image, or left, tiled center and right pieces), an arrow image and the selected label's text. A
 * press on a list of up to 15 items opens a view popup, for which this control is the content
 * source and controller. A longer list instead opens a ListControl with a scrollbar, built from
 * generated properties and added to the view. Choosing a row selects it, calls close to remove
 * those controls, and reports the action.
 */
package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.ui.controls.ListControl;
import com.ralretia.ui.controls.ScrollbarControl;
import com.ralretia.util.UIProperties;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Vector;

public class ComboBoxControl extends Control implements Popup.PopupContent,PopupController {
    protected Pixmap fArrowOn;
    protected Pixmap fArrowOff;
    protected Pixmap fTrack;
    
    protected Rectangle fArrowRect;
    protected Rectangle fText;
	
    /**
     * Holds Popup.Label entries, which paint, remove and setSelectedItem cast to.
     */
    protected Vector fList = new Vector();
	
    /**
     * True while a popup is shown and cleared by contentRelease. It picks the arrowon or arrowoff
     * image.
     */
    protected boolean fArrowStatus;
    /**
     * -1 means no selection.
     */
    protected int     fSelected = -1;
	
    protected Popup   fPopup;
	
    protected boolean fBelow = true;
    
    private Pixmap[] fTrackParts = new Pixmap[TrackPart.values().length];
    /**
     * True while the long-list controls are in the view, so a second press closes them.
     */
    private boolean fOpen;
    private ListControl fListControl;
    private ScrollbarControl fSrollControl;
	
	public ComboBoxControl(View father,String name,UIProperties ui, UIProperties text)
	{
		super(father,name,ui,text);
                // Loads the left, center and right track pieces, keyed by the lowercase TrackPart
                // names.
                for(TrackPart c:TrackPart.values()) {                
                    fTrackParts[c.ordinal()] = 
                            father.loadImage(ui.getPropertyOrDefault(c.name().toLowerCase(),name,"combobox"));
                }
		fTrack   = father.loadImage(ui.getPropertyOrDefault("track",name,"combobox"));
		fArrowOn = father.loadImage(ui.getPropertyOrDefault("arrowon",name,"combobox"));
		fArrowOff = father.loadImage(ui.getPropertyOrDefault("arrowoff",name,"combobox"));
		
                // Any value other than "false" keeps the popup below.
                if (ui.getProperty(name+".below") != null) {
                    fBelow = !ui.getProperty(name+".below").equals("false");
                }
		
		fArrowRect = GraphicUtilities.getRectangle(ui.getPropertyOrDefault("arrow.r",name,"combobox"));
		fText = GraphicUtilities.getRectangle(ui.getPropertyOrDefault("text.r",name,"combobox"));
		
		int i = 0;
		// Default items come from consecutive keys name.default.0, .1 and so on, up to the first
		// missing key. Each key names a text entry, and entries missing from text are skipped
		// while counting goes on.
		while (ui.getProperty(name+".default." + i) != null) {
                    if (text.getString(ui.getProperty(name+".default."+i)) != null) {
                        add(text.getString(ui.getProperty(name+".default."+i)));
                    }
                    i++;
                }
		
		if (ui.getProperty(name+".selected") != null) {
                    fSelected = Integer.parseInt(ui.getProperty(name+".selected"));
                }
		
		// An empty list forces -1; otherwise the value is capped at the item count. Example: 7
		// with 3 items gives 3, and paint then shows no text.
		fSelected = fList.size() == 0 ? -1 : Math.min(fSelected,fList.size());
	}


   /**
    * Ordinals index fTrackParts, and the lowercase names are the property keys.
    */
   static enum TrackPart {
       LEFT,
       CENTER,
       RIGHT
       };
	
	public String getType() { return "ComboBoxControl"; }
	
	@Override
	public void paint(GraphicContext g)
	{
		if (fVisible)
		{
			if (fTrack != null) {
                            g.drawImage(fTrack,fZone.x,fZone.y,null);
                        }
                        else {
                            // The center width is what remains after the arrow and both end
                            // pieces. Example: zone 120, arrow 20 and ends of 5 each leave 90 to
                            // tile.
                            int trackW = fZone.width-fArrowOn.getWidth()-fTrackParts[TrackPart.LEFT.ordinal()].getWidth()-fTrackParts[TrackPart.RIGHT.ordinal()].getWidth();
                            g.drawImage(fTrackParts[TrackPart.LEFT.ordinal()],fZone.x,fZone.y,null);
                            g.drawTiledImage(fTrackParts[TrackPart.CENTER.ordinal()],fZone.x+fTrackParts[TrackPart.LEFT.ordinal()].getWidth(),fZone.y,trackW,fTrackParts[TrackPart.CENTER.ordinal()].getHeight());
                            g.drawImage(fTrackParts[TrackPart.RIGHT.ordinal()],fZone.x+trackW+fTrackParts[TrackPart.LEFT.ordinal()].getWidth(),fZone.y,null);
                        }
			Pixmap arrow = fArrowStatus ? fArrowOn : fArrowOff;
			g.drawImage(arrow,fZone.x+fZone.width-arrow.getWidth(),fZone.y,null);
			
			// The text clip starts at fText's offset within the zone, as wide as the zone minus
			// the arrow and as tall as fText.
			GraphicContext gg = g.create(fZone.x+fText.x,fZone.y+fText.y,fZone.width-arrow.getWidth(),fText.height);
			
			String text = "";
			
			// Out-of-range indexes, including -1, draw an empty string.
			if (fSelected > -1 && fSelected < fList.size()) {
                            text = ((Popup.Label)fList.elementAt(fSelected)).getItem();
                        }
				
			FontMetrics fm = gg.getFontMetrics();
			
			gg.setColor(Color.black);
			gg.drawString(text,4,fm.getMaxAscent());
			
			gg.dispose();	
		}
	}
	
	@Override
	public boolean mousePressed(MouseEvent e) {
	    // Lists of more than 15 items use an in-view ListControl instead of a popup. A press while
	    // it is open just closes it.
	    if (fList.size()>15) {
	        if (fOpen) {
	            close();
	            return true;
	        }
            fOpen = true;
            UIProperties ui = new UIProperties();
            try {
                // Starts from the bundled defaults.properties. A load failure is ignored, leaving
                // only the keys put below.
                ui.load(getClass().getResourceAsStream("/defaults.properties"), "UTF-8");
            } catch (IOException ignored) {
	            
	        }
            // Sets up a single-column list with a border, constrained to this control's left and
            // right edges and just below its bottom, with the scrollbar named as its scroller.
            ui.put(getName()+".combo.listscroll.orientation", "vertical");
            ui.put(getName()+".combo.listscroll.minsize.r", "16,234");
            ui.put(getName()+".combo.list.nbcolumns", "1");
            ui.put(getName()+".combo.list.scrollbar", getName()+".combo.listscroll");
            ui.put(getName()+".combo.list.border", "true");
            ui.put(getName()+".combo.list.colwidthp.0", "100");
            ui.put(getName()+".combo.list.orientation.0", "LEFT");
            ui.put(getName()+".combo.list.left.constrain", "left, 0, " + getName());
            ui.put(getName()+".combo.list.right.constrain", "right, 0, " + getName());
            ui.put(getName()+".combo.list.top.constrain", "bottom, 0, " + getName());
            ui.put(getName()+".combo.list.minsize.r", "100,150");
            ui.put(getName()+".combo.list.foreground", "255,255,255");
            ui.put(getName()+".combo.list.background", "64,64,64");
            UIProperties text = new UIProperties();
            
            fSrollControl = new ScrollbarControl(getView(), getName()+".combo.listscroll", ui, text);
            fSrollControl.setLayer(5);
            // Both sit right under the zone, 150 pixels high on layer 5, and the scrollbar takes
            // the rightmost 16 pixels.
            fSrollControl.setBounds(fZone.x+fZone.width-16,fZone.y+fZone.height,16,150);
            fListControl = new ListControl(getView(), getName()+".combo.list", ui, text);
            fListControl.setBounds(fZone.x,fZone.y+fZone.height,fZone.width-16,150);
            // Only Popup.Label entries become rows, one column each.
            for (Object o: fList) {
                if (o instanceof Popup.Label) {
                    fListControl.addRow(new String[] {((Popup.Label)o).getItem()});
                }
            }
            fListControl.select(fSelected);
	        fListControl.addItemListener(new ItemListener() {
		        public void itemStateChanged(ItemEvent e) {
			        if (e.getStateChange() == ItemEvent.SELECTED) {
				        // The event item is the chosen row index. The list is closed before the
				        // view gets the action, which carries a null event.
				        ComboBoxControl.this.setSelected((Integer) e.getItem());
                        close();
				        ComboBoxControl.this.fView.actionPerformed(ComboBoxControl.this, fAction, null);
			        }
                }
	        });
            fListControl.setLayer(5);
            fListControl.setVisible(true);
            
            fView.addControl(fListControl);
            fView.addControl(fSrollControl);
            fView.setPopupController(this);
	        return true;
	    }

		// Short lists use a view popup, placed at the zone's bottom edge when fBelow is set and at
		// its top edge otherwise. The press is then passed on to the popup.
		fPopup = fView.createPopup();

		fPopup.setAction(fAction);
		fPopup.setController(this,null);
		
		if (fBelow)
			fView.showPopup(fPopup,fZone.x,fZone.y+fZone.height,fZone.width,0);
		else
			fView.showPopup(fPopup,fZone.x,fZone.y,fZone.width,1);
		
		fArrowStatus = true;
		
		return fPopup.mousePressed(e);
	}

    /**
     * With nothing open, this only clears the popup controller and the open flag.
     */
    public void close() {
        if (fListControl != null) {
            fView.removeControl(fListControl);
            fListControl = null;
        }
        if (fSrollControl != null) {
            fView.removeControl(fSrollControl);
            fSrollControl = null;
        }
        fView.setPopupController(null);
        fOpen = false;
    }
	
	public void add(String item)
	{
		fList.addElement(new Popup.Label(item));
			
		// The first item added becomes selected when there is no selection.
		if (fSelected < 0) fSelected = 0;
	}
	
	public void add(Popup.Label item)
	{
		fList.addElement(item);
			
		if (fSelected < 0) fSelected = 0;
	}
		
	/**
	 * Removes only the first label whose text matches. The index is not shifted, only reset to 0
	 * when it falls off the end. Example: a, b, c with 2 selected, after removing a, gives 0.
	 */
	public void remove(String item)
	{
		for (int i = 0; i < fList.size(); i++) {
			Object o = fList.elementAt(i);
			if (o instanceof Popup.Label && ((Popup.Label)o).getItem().equals(item)) {
				fList.removeElementAt(i);
				break;
			}
		}
			
		if (fSelected < 0) fSelected = 0;
		if (fSelected >= fList.size()) fSelected = 0;
	}
	
	public void remove(int item)
	{
		fList.removeElementAt(item);
			
		if (fSelected < 0) fSelected = 0;
		if (fSelected >= fList.size()) fSelected = 0;
	}
	
	/**
	 * The only method here that returns the selection to -1.
	 */
	public void removeAll()
	{
		fList.removeAllElements();
		fSelected = -1;
	}
	
		
	public int getSelected() { return fSelected; }

    
    public int getSelectedIndex() { return fSelected; }
    public int getItemCount() { return fList.size(); }
    
	/**
	 * Returns the live list, which the popup reads as its content.
	 */
	public Vector getContent(Object source) { return fList; }
	public void   contentRelease() {fArrowStatus = false; }
	public Vector getAction() { return null; }
		
	public void setSelected(int index) { select(index); }

    /**
     * -1 is ignored and keeps the current selection. Other indexes are not checked.
     */
    public void select(int index) {
        if (index!=-1) fSelected = index;
    }

    /**
     * Expects fSelected to index an existing item; with -1, get throws.
     */
    public String getSelectedItem() {
	return ((Popup.Label)(fList.get(fSelected))).getItem();
    }

    public void setSelectedItem(String sel) {
	for (int i=0; i<fList.size(); i++) {
	    Popup.Label l = (Popup.Label) fList.get(i);
	    // Matches on item text or reference, and the first match wins. No match leaves the
	    // selection unchanged.
	    if (l.getItem().equals(sel) || l.getReference().equals(sel)) { 
		fSelected=i;
		return;
	    }
	}
    }

    public Popup.Label getSelectedLabel() { return (Popup.Label)(fList.get(fSelected)); }
}
