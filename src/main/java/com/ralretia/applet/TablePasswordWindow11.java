package com.ralretia.applet;

import com.ralretia.util.UIProperties;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Asks for the password of a protected table in a modal AWT dialog (Java 1.1 API only). Texts
 * come from the strings "tablepassword.title", ".text", ".join" and ".cancel".
 */
public class TablePasswordWindow11 implements TablePasswordWindow, ActionListener
{
	protected Dialog fDialog;
	protected TextField fPassword;
	private Button fJoin;
	private boolean fMustJoin;

	public TablePasswordWindow11(Frame frame, UIProperties strings)
	{
		fDialog = new Dialog(frame, strings.getProperty("tablepassword.title", "Password"), true);
		fDialog.setLayout(new BorderLayout());
		fDialog.add(new Label(strings.getProperty("tablepassword.text", "This table is protected by a password:")), BorderLayout.NORTH);
		fPassword = new TextField(16);
		fPassword.setEchoChar('*');
		fPassword.addActionListener(this);
		fDialog.add(fPassword, BorderLayout.CENTER);
		Panel buttons = new Panel(new FlowLayout(FlowLayout.RIGHT));
		fJoin = new Button(strings.getProperty("tablepassword.join", "Join"));
		fJoin.addActionListener(this);
		Button cancel = new Button(strings.getProperty("tablepassword.cancel", "Cancel"));
		cancel.addActionListener(this);
		buttons.add(fJoin);
		buttons.add(cancel);
		fDialog.add(buttons, BorderLayout.SOUTH);
		fDialog.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				fDialog.setVisible(false);
			}
		});
		fDialog.pack();
		Dimension size = fDialog.getSize();
		Rectangle area = frame != null && frame.isShowing() ? frame.getBounds() : new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
		fDialog.setLocation(area.x + (area.width - size.width) / 2, area.y + (area.height - size.height) / 2);
	}

	/** Enter in the field or the join button joins; cancel or closing the window does not. */
	public void actionPerformed(ActionEvent e)
	{
		fMustJoin = e.getSource() == fJoin || e.getSource() == fPassword;
		fDialog.setVisible(false);
	}

	/** Shows the dialog and returns once the user has answered. */
	public void go()
	{
		fMustJoin = false;
		fDialog.setVisible(true);
	}

	public void dispose()
	{
		fDialog.dispose();
	}

	public boolean mustJoin()
	{
		return fMustJoin;
	}

	public String getPassword()
	{
		return fPassword.getText();
	}
}
