/*
 * Filters a GlazedLists list by the text of a TextFieldControl, updating the filter on every text
 * change and on every action event from the field; dispose detaches both listeners.
 */
package com.ralretia.ui;

import ca.odell.glazedlists.TextFilterator;
import ca.odell.glazedlists.matchers.TextMatcherEditor;

import com.ralretia.ui.controls.TextFieldControl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

public class TextfieldMatcherEditor<E> extends TextMatcherEditor<E> implements TextListener, ActionListener
{
	TextFieldControl control;

	public TextfieldMatcherEditor(TextFieldControl control, TextFilterator<E> filterator) {
		super(filterator);
		this.control = control;
		control.addTextListener(this);
		control.addActionListener(this);
	}

	public void dispose() 
	{
		control.removeActionListener(this);
		control.removeTextListener(this);
	}

	public void textValueChanged(TextEvent e) {
		refilter();
	}

	public void actionPerformed(ActionEvent e) {
		refilter();
	}

	private void refilter() {
		int mode = getMode();
		String text = control.getText();
		String filters[];
		if( mode == TextMatcherEditor.CONTAINS ) 
		{
			// CONTAINS treats each space or tab as a separator, so "red car" becomes the two
			// filters "red" and "car".
			filters = text.split("[ \t]");
		} else if( mode == TextMatcherEditor.STARTS_WITH || mode == TextMatcherEditor.REGULAR_EXPRESSION || mode == TextMatcherEditor.EXACT ) 
		{
			// These modes use the whole text as one filter.
			filters = new String[]{text};
		} else 
		{
			throw new IllegalStateException("Unknown mode: " + mode);
		}
		setFilterText(filters);
	}

}
