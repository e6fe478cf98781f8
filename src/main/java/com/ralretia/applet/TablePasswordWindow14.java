package com.ralretia.applet;

import com.ralretia.util.UIProperties;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The password dialog on Java 1.4 and later: the password field has the focus when it opens.
 */
public class TablePasswordWindow14 extends TablePasswordWindow11
{
	public TablePasswordWindow14(Frame frame, UIProperties strings)
	{
		super(frame, strings);
		fDialog.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				fPassword.requestFocusInWindow();
			}
		});
	}
}
