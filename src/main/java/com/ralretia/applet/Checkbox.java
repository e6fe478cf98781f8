/*
 * A TextStateButtonControl that reports the type "checkbox" and otherwise keeps its parent's
 * behaviour, including painting.
 */
package com.ralretia.applet;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.util.UIProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Checkbox extends TextStateButtonControl {
	private static final Logger log = LoggerFactory.getLogger(Checkbox.class);
		
	public Checkbox(View father,String name, UIProperties ui, UIProperties text) {
		super(father, name,ui,text);		
	}
		
	@Override
	public String getType() { return "checkbox"; }
	
	@Override
	public void paint(GraphicContext g) {
		super.paint(g);		
	}
		
}
