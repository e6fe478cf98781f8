/*
 * Stand-in for Apple's com.apple.eawt.ApplicationEvent (old macOS JDKs only): an event whose
 * source is the Application.
 */
package com.apple.eawt;

import java.util.EventObject;

public class ApplicationEvent extends EventObject
{
	/**
	 * Has no setHandled, isHandled or getFilename, unlike Apple's ApplicationEvent.
	 */
	public ApplicationEvent(Object source)
	{
		super(source);
	}
}
