/*
 * Wraps a Runnable in an AWT event, so posting it to the system event queue runs it on the event
 * dispatch thread. The queue calls dispatch, which runs it and logs any Exception instead of
 * letting it escape. fTime records when the event was created.
 */
package com.ralretia.applet;

import com.ralretia.util.Log;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.Toolkit;

/**
 * Class to add a runnable to the event pump
 */
public class InvocationEvent extends AWTEvent implements ActiveEvent {

	private static final long	serialVersionUID	= 8833693717106937716L;

	private Runnable			fRun;
	private long				fTime;

	public InvocationEvent(Runnable runnable) {
		super(Toolkit.getDefaultToolkit(), 232345);
		fRun = runnable;
		fTime = System.currentTimeMillis();
	}

	public void dispatch() {
		try {
			// Only Exception is caught; Errors still propagate to the event thread.
			fRun.run();
		} catch (Exception e) {
			Log.logDebug("Exception in InvocationEvent");
			Log.logDebug(e);
		}
	}

	public long getWhen() {
		return fTime;
	}

	public String paramString() {
		return "InvocationEvent,runnable=" + fRun + ",time=" + fTime;
	}

	public static void invokeLater(Runnable runnable) {
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new InvocationEvent(runnable));
	}
}
