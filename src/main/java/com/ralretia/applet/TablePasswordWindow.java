/*
 * Password window for a table, chosen by the factory below.
 */
package com.ralretia.applet;

public interface TablePasswordWindow
{
	public void go();
	public void dispose();
	public boolean mustJoin();
	public String getPassword();
}
