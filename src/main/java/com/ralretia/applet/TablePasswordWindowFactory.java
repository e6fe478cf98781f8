/*
 * Creates the table password window that suits the running Java version. From version 1.4 it loads
 * TablePasswordWindow14 by name and calls its Frame and UIProperties constructor through
 * reflection. Any exception there is logged at debug level and TablePasswordWindow11 is used
 * instead, which older runtimes get directly.
 */
package com.ralretia.applet;

import com.ralretia.util.Log;
import com.ralretia.util.UIProperties;

import java.awt.Frame;
import java.lang.reflect.Constructor;
import java.util.StringTokenizer;

public class TablePasswordWindowFactory
{
	public static TablePasswordWindow createWindow(Frame frame, UIProperties strings)
	{
		if (isJDK14())
		{
			try
			{
				Class clazz = Class.forName("com.ralretia.applet.TablePasswordWindow14");
				Constructor constr = clazz.getConstructor(new Class[] { Frame.class, UIProperties.class });
				return (TablePasswordWindow)constr.newInstance(new Object[] { frame, strings });
			}
			catch (Exception exception)
			{
				Log.logDebug(exception);
			}
			return new TablePasswordWindow11(frame, strings);
		}
		else
		{
			return new TablePasswordWindow11(frame, strings);
		}
	}

	/**
	 * Splits java.version on dots, underscores and hyphens and compares the first two numbers.
	 * Tokens 1 and 3 give false; 1 and 4, or a first token of 2 or more, give true. A missing
	 * token counts as 0.
	 */
	private static boolean isJDK14()
	{
		int minor = 0;
		int major = 0;
		int medium = 0;
		String version = System.getProperty("java.version");
		StringTokenizer tokenizer = new StringTokenizer(version, "._-");
		if (tokenizer.hasMoreTokens())
		{
			major = Integer.parseInt(tokenizer.nextToken());
		}
		if (tokenizer.hasMoreTokens())
		{
			medium = Integer.parseInt(tokenizer.nextToken());
		}
		if (tokenizer.hasMoreTokens())
		{
			minor = Integer.parseInt(tokenizer.nextToken());
		}

		if (major > 1 || (major == 1 && medium >= 4))
		{
			return true;
		}
		return false;
	}
}
