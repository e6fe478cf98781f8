/*
 * Draws alert and yes/no boxes straight onto the view at layer 9, sizing each box from its text
 * and centering it in the view's container. The initialize methods store a title, text and colors
 * read from the view properties and clear the controls on layer 9 (layer 8 for ordinary dialogs).
 * On the first paint, the paint methods build that dialog's controls from property keys and cache
 * them. On every paint they install the controls on layer 9 and spread them along the box's bottom
 * edge. shutdownDialog clears both layers.
 */
package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.DOWIterator;
import com.ralretia.util.DOWList;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Minimal class to handle dialogs (alerts and yes/no questions), painted
 * directly on the view. Normal dialogs are also possible, but only with
 * trivial containers.
 */

public class BareDialogManager extends DialogManager
{
	
	/**
	 * Filled by initializeAlertDialog and read only by paintAlert.
	 */
	protected String	fAlertText;
	protected String	fAlertTitle;
	protected Color		fAlertForeColor;
	protected Color		fAlertBackColor;
	protected Color		fAlertTitleForeColor;
	protected Color		fAlertTitleBackColor;

	/**
	 * Filled by initializeYesNoDialog and read by paintYesno; initializeDialog also writes the
	 * title and colors here but leaves fYesnoText as it was.
	 */
	protected String	fYesnoText;
	protected String	fYesnoTitle;
	protected Color		fYesnoForeColor;
	protected Color		fYesnoBackColor;
	protected Color		fYesnoTitleForeColor;
	protected Color		fYesnoTitleBackColor;

	protected Color		fDialogForeColor;
	protected Color		fDialogBackColor;
	protected Color		fDialogTitleForeColor;
	protected Color		fDialogTitleBackColor;

	public BareDialogManager(View view)
	{
		super(view);
	}
	
	/**
	 * Returns true only when layer 9 was painted; if both fAlert and fYesno are set, only the
	 * alert is drawn.
	 */
	public boolean		paint(int layer, GraphicContext g)
	{
		if (layer==9 && fAlert)
		{
			paintAlert(g);
		}
		else
		if (layer==9 && fYesno)
		{
			paintYesno(g);
		}
		else
			return false;
		
		return true;
	}
	
	protected void		initializeYesNoDialog(String title, String text)
	{
    	fYesnoTitle = title;
    	fYesnoText = text;
		fYesnoForeColor = GraphicUtilities.getColor(fView.getProperties(), "yesno.foreground.color");
		fYesnoBackColor = GraphicUtilities.getColor(fView.getProperties(), "yesno.background.color");
		fYesnoTitleBackColor = GraphicUtilities.getColor(fView.getProperties(), "yesno.title.background.color");
		fYesnoTitleForeColor = GraphicUtilities.getColor(fView.getProperties(), "yesno.title.foreground.color");
		fView.uninstallControls(9);
	}

	/**
	 * Reads colors from keys prefixed by fDialogID, so an ID of "options" reads
	 * "options.foreground.color", and clears layer 8 instead of 9.
	 */
	protected void		initializeDialog(String title)
	{
    	fYesnoTitle = title;
		fYesnoForeColor = GraphicUtilities.getColor(fView.getProperties(), fDialogID+".foreground.color");
		fYesnoBackColor = GraphicUtilities.getColor(fView.getProperties(), fDialogID+".background.color");
		fYesnoTitleBackColor = GraphicUtilities.getColor(fView.getProperties(), fDialogID+".title.background.color");
		fYesnoTitleForeColor = GraphicUtilities.getColor(fView.getProperties(), fDialogID+".title.foreground.color");
		fView.uninstallControls(8);
	}

	protected void		initializeAlertDialog(String title, String text)
	{
    	fAlertTitle = title;
    	fAlertText = text;
		fAlertForeColor = GraphicUtilities.getColor(fView.getProperties(), "alert.foreground.color");
		fAlertBackColor = GraphicUtilities.getColor(fView.getProperties(), "alert.background.color");
		fAlertTitleBackColor = GraphicUtilities.getColor(fView.getProperties(), "alert.title.background.color");
		fAlertTitleForeColor = GraphicUtilities.getColor(fView.getProperties(), "alert.title.foreground.color");
		// Uninstalling layer 9 here is safe for the alert because paintAlert reinstalls its cached
		// controls on every paint.
		fView.uninstallControls(9);
	}

	public void		shutdownDialog()
	{
		// Both layers are cleared because alerts and yes/no dialogs use layer 9 while ordinary
		// dialogs use layer 8.
		fView.uninstallControls(9);
		fView.uninstallControls(8);
	}


	/**
	 * Paints the alert, an information box centered on the view, with its
	 * controls laid out along the bottom.
	 */

	public synchronized void paintAlert(GraphicContext g)
	{
		FontMetrics fm = g.getFontMetrics();
		DOWList list = null;

    	// Compute window size & position

		Dimension s = fView.getContainer().getSize();

		// The 40 px covers the 20 px text inset on each side. Text wider than half the container
		// is wrapped at half width, e.g. an 800 px container with a 500 px text gives 540 > 400,
		// so the text wraps at 400 and the box is 420 wide.
		int width = fm.stringWidth(fAlertText)+40;
		if (width>s.width/2)
		{
			list = GraphicUtilities.wordwrap(fAlertText, s.width/2, fm, false);
			width = s.width/2 + 20;
		}
		else
		{
			list = new DOWList();
			list.add(fAlertText);
		}

		// Adds one line for the title plus 60 px for padding and buttons; three wrapped lines at a
		// font height of 15 give (3+1)*15+60 = 120.
		int height = (list.size()+1)*fm.getHeight() + 60;
		
		// A box larger than the container gets negative coordinates and is clipped on both sides.
		int x = (s.width-width)/2;
		int y = (s.height-height)/2;

		g.setColor(fAlertBackColor);
		g.fillRect(x, y, width, height);

		g.setColor(fAlertTitleBackColor);
		g.fillRect(x+2, y+2, width-4,fm.getHeight()+4);
		
		g.setColor(fAlertForeColor);
		g.drawRect(x+2, y+2, width-4, height-4);
		g.setColor(fAlertTitleForeColor);
		GraphicUtilities.drawCellText(g, new Rectangle(x+2, y+2, width-4,fm.getHeight()+2), fAlertTitle, fView.getBoldFont(), 1);		
		g.setColor((fAlertForeColor));
		g.drawRect(x+2, y+2, width-4,fm.getHeight()+4);
		
		// The first baseline is two line heights plus 12 px below the top, which keeps it under
		// the title band (line height + 4 px).
		int sy = y+12+2*fm.getHeight();
		int dy = fm.getHeight();
		
		for (DOWIterator it = list.iterator(); it.hasNext();)
		{
			String str = (String)it.next();
			g.drawString(str, x+20, sy);
			sy += dy;
		}
		
		// Constructs / creates the controls displayed
		
    	if (fAlertList == null )
    	{
    		// Controls are built only on the first paint and cached in fAlertList, so property
    		// keys added later are ignored. Left-to-right button order follows the order in which
    		// the property keys are enumerated.
    		System.out.println("ALERT contruction of controls");
    				
    		fAlertList = new Vector<Control>();
    		Enumeration e = fView.getProperties().getKeys();
    		while (e.hasMoreElements())
    		{
    			String key = (String)e.nextElement();
    			if (key.endsWith(".alert_control"))
    			{
    				System.out.println("ALERT constructing "+key);
    				Control c = fView.createControl(key, ".alert_control");
    				fAlertList.addElement(c);
    			}
    		}
    	}
    	// Installation is repeated on every paint because initializeAlertDialog and shutdownDialog
    	// remove the layer 9 controls.
    	fView.installControls(fAlertList, 9);
    	
    	// Compute size
    	
    	int si = fAlertList.size();
    	if (si>0)
    	{
     		// The free width is split into si+1 equal gaps; a 420 px box with two 80 px buttons
     		// leaves 260, so dx = 86 and the buttons start at x+86 and x+252.
     		int tw=0;
    		for (int i=0;i<si;i++)
        	{
        		Control c = (Control)fAlertList.elementAt(i);
        		Rectangle z = c.getBounds();
        		tw += z.width;
        	}

    		// TBD vertical layout 
    		
    		int dx = (width-tw)/(si+1);
    		int sx = x+dx;

    		for (int i=0;i<si;i++)
        	{
        		Control c = (Control)fAlertList.elementAt(i);
        		Rectangle z = c.getBounds();

        		// Buttons are bottom-aligned 5 px above the box's lower edge.
        		c.move(sx, y+height-z.height-5);
        		sx += dx+z.width;
        		
        		// Each control is painted right after its move so it shows at its new position in
        		// this same pass.
        		c.paint(g);
        	}
    	}
	}

	/**
	 * Paints the yes/no question box centered on the view, with its
	 * controls laid out along the bottom.
	 */

	public void paintYesno(GraphicContext g)
	{
		// Uses the same layout as paintAlert but reads the yes/no fields and its own control
		// cache, and places buttons 7 px above the bottom edge.
		FontMetrics fm = g.getFontMetrics();
		DOWList list = null;

    	// Compute window size & position

		Dimension s = fView.getContainer().getSize();

		int width = fm.stringWidth(fYesnoText)+40;
		if (width>s.width/2)
		{
			list = GraphicUtilities.wordwrap(fYesnoText, s.width/2, fm, false);
			width = s.width/2 + 20;
		}
		else
		{
			list = new DOWList();
			list.add(fYesnoText);
		}

		int height = (list.size()+1)*fm.getHeight() + 60;
		
		int x = (s.width-width)/2;
		int y = (s.height-height)/2;

		g.setColor(fYesnoBackColor);
		g.fillRect(x, y, width, height);
		
		g.setColor(fYesnoTitleBackColor);
		g.fillRect(x+2, y+2, width-4,fm.getHeight()+4);

		g.setColor(fYesnoForeColor);
		g.drawRect(x+2, y+2, width-4, height-4);

		g.setColor(fYesnoTitleForeColor);
		GraphicUtilities.drawCellText(g, new Rectangle(x+2, y+2, width-4,fm.getHeight()+2), fYesnoTitle, fView.getBoldFont(), 1);		
		g.setColor((fYesnoForeColor));
		g.drawRect(x+2, y+2, width-4,fm.getHeight()+4);
		
		int sy = y+12+2*fm.getHeight();
		int dy = fm.getHeight();
		
		for (DOWIterator it = list.iterator(); it.hasNext();)
		{
			String str = (String)it.next();
			g.drawString(str, x+20, sy);
			sy += dy;
		}
		
		// Constructs / creates the controls displayed
		
    	if (fYesnoList == null )
    	{
    		System.out.println("yesno contruction of controls");
    				
    		// Built once from keys ending in ".yesno_control" and reused by every later yes/no or
    		// ordinary dialog.
    		fYesnoList = new Vector<Control>();
    		Enumeration e = fView.getProperties().getKeys();
    		while (e.hasMoreElements())
    		{
    			String key = (String)e.nextElement();
    			if (key.endsWith(".yesno_control"))
    			{
    				Control c = fView.createControl(key, ".yesno_control");
    				fYesnoList.addElement(c);
    			}
    		}
    	}
    	fView.installControls(fYesnoList, 9);
    	
    	// Compute size
    	
    	int si = fYesnoList.size();
    	if (si>0)
    	{
     		int tw=0;
    		for (int i=0;i<si;i++)
        	{
        		Control c = (Control)fYesnoList.elementAt(i);
        		Rectangle z = c.getBounds();
        		tw += z.width;
        	}

    		// TBD vertical layout 
    		
    		int dx = (width-tw)/(si+1);
    		int sx = x+dx;

    		for (int i=0;i<si;i++)
        	{
        		Control c = (Control)fYesnoList.elementAt(i);
        		Rectangle z = c.getBounds();

        		c.move(sx, y+height-z.height-7);
        		sx += dx+z.width;
        		
        		c.paint(g);
        	}
    	}
	}

	/**
	 * Seek the confirmation button within the dialog: the control named
	 * "ok" for an alert, or "yes" for a yes/no question.
	 */

	protected Control getConfirmationButton() 
	{
		Vector<Control> controls = null;
		String name = "";
		
		// The alert is checked first. If neither dialog is active with its controls built, an
		// empty name and a null list are passed on.
		if ( fAlert && fAlertList != null )
		{
			controls = fAlertList;
			name = "ok";
		}
		else if ( fYesno && fYesnoList != null )
		{
			controls = fYesnoList;
			name = "yes";
		}
		
		return getControlByName(name, controls);
	}

	/**
	 * Seek the cancellation ("NO") button within the dialog. This
	 * implementation simply returns null.
	 */

	protected Control getCancellationButton() 
	{
		// Always null, so no control is treated as the cancel button.
		return null;
	}
}
