package com.ralretia.ui.controls;

import com.ralretia.applet.ButtonControl;
import com.ralretia.applet.Control;
import com.ralretia.applet.GraphicUtilities;
import com.ralretia.applet.PixmapButtonUI;
import com.ralretia.applet.View;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.UIProperties;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.SpinnerModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 2 Buttons ("+" and "-" when clicked) modify a text contains in the middle of
 * the control
 * 
 */
public class SpinnerControl extends Control implements ActionListener {

    private static final Logger log = LoggerFactory.getLogger(SpinnerControl.class);
    
    /**
     * Upper limit on the width of the text cell between the two buttons.
     */
    private static final int TEXT_WIDTH = 20;

    private ButtonControl plus;

    private ButtonControl minus;

    private SpinnerModel model;
    
    private Rectangle textWidth;


    /**
     * A counter Control<br/>
     * Instances of this class are initialized through descriptor like this: <br/><pre>
     * <code>
     * &lt;spinner handler="ChooseCardToPlay" name="choosecardtoplay-number-players"&gt;
     *  	&lt;x>5&lt;/x&gt;
     *  	&lt;y>128&lt;/y&gt;
     *  	&lt;width>215&lt;/width&gt;
     *  	&lt;height>30&lt;/height&gt;
     *  	&lt;zorder>LAST&lt;/zorder&gt;
     * &lt;/spinner&gt;
     * </code>
     * </pre>
     * 
     * @param father View that it belongs to
     * @param name technical name
     * @param ui UI attributes (comming from UIDescription)
     * @param text text definitions
     */
    public SpinnerControl(View father, String name, UIProperties ui,
            UIProperties text) {
        super(father, name, ui, text);
        
        // The buttons are built with fixed names "plus" and "minus". Those names select their
        // skins through SpinnerButtonControl.getType.
        plus = new SpinnerButtonControl(father, "plus", ui, text);
        plus.setControlUI(new PixmapButtonUI());
        plus.getControlUI().install(father, ui, plus);
        // The spinner listens to its own buttons, and actionPerformed moves the model one step.
        plus.addActionListener(this);

        minus = new SpinnerButtonControl(father, "minus", ui, text);
        minus.setControlUI(new PixmapButtonUI());
        minus.getControlUI().install(father, ui, minus);
        minus.addActionListener(this);
        

    }


    /**
     * Type to get the right skin in the descriptor
     */
    public String getType() {
        return "spinner";
    }


    @Override
    public boolean mousePressed(MouseEvent e) {
    	if( plus.getBounds().contains(e.getPoint())) {
    		// Shifts the event by the parent's origin, less its vertical scroll, before handing it
    		// to the button, whose bounds are in the parent's coordinate space. The shift mutates
    		// the caller's event. A spinner placed straight in the view has no parent to shift by.
    		if (getParent() != null)
    		e.translatePoint(getParent().getBounds().x, getParent().getBounds().y-getParent().getViewPosition().y);
    		return plus.mousePressed(e);
    	} else if( minus.getBounds().contains(e.getPoint())) {
    		if (getParent() != null)
    		e.translatePoint(getParent().getBounds().x, getParent().getBounds().y-getParent().getViewPosition().y);    		
    		return minus.mousePressed(e);
    	}        
        return false;
    }
    

    /**
     * Draw the spinner
     * 
     */
    public void paint(GraphicContext g) {
    	// With no model, a visible spinner draws "0" over the whole zone instead of the value in
    	// the text cell.
    	if(model != null  && isVisible()) {
            GraphicUtilities.drawCellText(g, textWidth, model.getValue().toString(), fView.getStandardFont(), 1);    		
    	} else if(isVisible()) {
    		GraphicUtilities.drawCellText(g, fZone, "0", fView.getStandardFont(), 1);    		
    	}
    	if(plus!= null && isVisible()) {
    		plus.paint(g);
    	}
    	if(minus!= null && isVisible()) {
    		minus.paint(g);
    	}
    }


	/**
	 * Return the model of the spinner
	 * @return the spinner model
	 */
	public SpinnerModel getModel() {
		return model;
	}


	public void setModel(SpinnerModel model) {
		this.model = model;
	}
	
	/**
	 * propagate visible
	 */
	@Override
	public void setVisible(boolean v) {
		super.setVisible(v);
		plus.setVisible(v);
		minus.setVisible(v);
	}


	/**
	 * Here, we have to compute each zone depending on the minimum size of each
	 * buttons
	 */
	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		
        Dimension minusDim = minus.getMinimumSize();
        Dimension plusDim = plus.getMinimumSize();
        minus.setBounds( x, y, minusDim.width, minusDim.height);
		// The text cell sits right after the minus button and is at most TEXT_WIDTH wide. Example:
		// w 215 with two 30-wide buttons gives min(20, 155) = 20.
		textWidth = new Rectangle( x+minusDim.width, y, Math.min( TEXT_WIDTH, w-plusDim.width-minusDim.width), h);
		plus.setBounds( x+w-plusDim.width, y, plusDim.width, plusDim.height);
	}


	/**
	 * manage event when one of the 2 buttons is pressed
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Null from getNextValue or getPreviousValue means the model bound is reached, so the
		// value stays unchanged.
		if( model!=null && e.getSource() == plus) {
			Object val = model.getNextValue();
			if( val!=null ) {
				model.setValue(val);
			}				
		}
		if( model!=null && e.getSource() == minus) {
			Object val = model.getPreviousValue();
			if( val!=null ) {
				model.setValue(val);
			}						
		}
	}
	
	/**
	 * manage the parent of sub buttons when the control is set to a new parent
	 */
	@Override
	public void setParent(Control parent) {
		super.setParent(parent);
		minus.setParent(parent);
		plus.setParent(parent);
	}
	

	/**
	 * propagate enabled state to both buttons
	 */
	public void setEnabled(boolean o) {
		super.setEnabled(o);
		minus.setEnabled(o);
		plus.setEnabled(o);
	}
}
