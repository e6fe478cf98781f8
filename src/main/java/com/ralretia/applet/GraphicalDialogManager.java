/*
 * Builds dialogs out of view controls described in the view's properties instead of drawing them.
 * Each initialize method calls loadDialog with a key suffix and a layer, then sets text on the
 * dialogBox title and message controls. shutdownDialog removes the view's dialogbox group, and the
 * button getters pick a button from that group by dialog kind.
 */
package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.google.common.collect.Lists;

import java.util.Enumeration;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GraphicalDialogManager extends DialogManager
{
	private static Logger log = LoggerFactory.getLogger(GraphicalDialogManager.class);
	
	/**
	 * Creates a new DialogManager that will use the given view
	 *
	 * @param view the view onto which dialogs are drawn
	 */
	public GraphicalDialogManager(View view)
	{
		super(view);
	}


    /**
     * The general dialog uses the fDialogID suffix on layer 8, one below the yes/no and alert
     * dialogs, which use 9.
     */
    protected void initializeDialog(String title)
    {
    	String resourceType = fDialogID;
    	int layer = 8;
    	loadDialog(resourceType, layer);
    	setTitle(title);
    	
    }
    
    protected void initializeYesNoDialog(String title, String text) {
		System.out.println("YESNO contruction of controls");
    	String resourceType = ".yesno_control";
    	int layer = 9;
    	loadDialog(resourceType, layer);
    	setTitle(title);
    	setText(text);
	}

    private void setText(String text) {
    	TextControl control = (TextControl)fView.getControlByName("dialogBox.message");
    	control.setText(text);
	}

    private void setTitle(String title) {
	   	TextControl control = (TextControl)fView.getControlByName("dialogBox.title");
	   	control.setText(title);		
	}

	/**
	 * Example: for a control named N, key N.left.constrain gives type left and adds that key's
	 * value as N's constraint; N2.left.constrain passes the startsWith test, but its control part
	 * N2 fails the equals check, and N.a.b.constrain yields control N.a, so it is skipped as well.
	 */
	protected void loadDialog(String resourceType, int layer) {
		
		// Locks the view for the whole load, so code synchronized on it never sees the new
		// controls without their constraints.
		synchronized (fView)
		{
			log.debug("Loading dialog");
			List<String> controlNames = Lists.newArrayList();
	    	Enumeration e = fView.getProperties().getKeys();
	    	while (e.hasMoreElements())
	    	{
	    		String key = (String)e.nextElement();
	    		if (key.endsWith(resourceType))
	    		{
	    			Control c = fView.createControl(key, resourceType);
		    		c.setLayer(layer);
	    			log.debug("Adding {}", c.getName());
	    			fView.addControl(c);
	    			controlNames.add(c.getName());
	    		}
	    	}
	
	    	for (String controlName : controlNames) {
	
	    		Enumeration e1 = fView.getProperties().getKeys();
	    		while (e1.hasMoreElements())
	    		{
	    			String constrainKey = (String)e1.nextElement();
	    			if (constrainKey.startsWith(controlName) && constrainKey.endsWith(".constrain"))
	    			{
	    				String controlConst = constrainKey.substring(0, constrainKey.indexOf(".constrain"));
	    				String control = controlConst.substring(0, controlConst.lastIndexOf("."));
	    				String constraintType = controlConst.substring(controlConst.lastIndexOf(".") + 1);
	    				String constrain = fView.getProperties().getString(constrainKey);
	    				boolean forThisControl = control.equals(controlName);
	    				if (forThisControl)
	    				{
	    					fView.addConstraint(control, constraintType, constrain);
	    				}
	    			}
	    		}
	    	}
	    	fView.invalidateLayout();
		}
    }


    /**
     * Relies on dialog controls belonging to the view group dialogbox; loaded controls outside
     * that group stay in the view.
     */
    public void shutdownDialog()
    {
		synchronized (fView)
		{
			log.debug("shutdownDialog");
			List<Control> controls = fView.getGroup("dialogbox");
			for (Control control : controls) {
				log.debug("Removing control {} and its constrains", control.getName());
				fView.removeControl(control);
			}
			controls = fView.getGroup("dialogbox");
			fView.invalidateLayout();
		}
    }


	@Override
	protected void initializeAlertDialog(String title, String message) {
		 System.out.println("ALERT contruction of controls");
	    	String resourceType = ".alert_control";
	    	int layer = 9;
	    	loadDialog(resourceType, layer);
	    	setTitle(title);
	    	setText(message);

	}

	protected Control getConfirmationButton()
	{
		List<Control> controls = fView.getGroup("dialogbox");
		String name = "";
		// An alert is checked first; if neither flag is set, the empty name is looked up as is.
		if (fAlert)
			name = "dialogBox.centered.textbutton";
		else if (fYesno)
			name = "dialogBox.right.textbutton";
		return getControlByName(name, controls);
	}
	
	protected Control getCancellationButton()
	{
		List<Control> controls = fView.getGroup("dialogbox");
		String name = "";
		// For an alert this is the same centered button the confirmation getter returns, so both
		// getters resolve to one control.
		if (fAlert)
			name = "dialogBox.centered.textbutton";
		else if (fYesno)
			name = "dialogBox.left.textbutton";
		return getControlByName(name, controls);
	}
	
	public boolean paint(int layer, GraphicContext g)
	{
		return false;
	}

}
