/*
 * Stand-in for Apple's com.apple.eawt.Application, which only old macOS JDKs had. It holds only
 * what MacOSXPlatformImplementation calls: quit requests reach the listeners through
 * java.awt.Desktop's quit handler, where the platform has one.
 */
package com.apple.eawt;

import java.awt.Desktop;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Application
{
	private static final Application fInstance = new Application();

	private final List<ApplicationListener> fListeners = new CopyOnWriteArrayList<ApplicationListener>();

	public static Application getApplication()
	{
		return fInstance;
	}

	public void addApplicationListener(ApplicationListener listener)
	{
		fListeners.add(listener);
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
			Desktop.getDesktop().setQuitHandler((e, response) -> {
				for (ApplicationListener l : fListeners) {
					l.handleQuit(new ApplicationEvent(this));
				}
				// Always quits once the listeners return, unlike Apple's class, where a quit went
				// ahead only if handleQuit marked the event handled.
				response.performQuit();
			});
		}
	}
}
