/*
 * Stand-in for Apple's com.apple.eawt.ApplicationListener (old macOS JDKs only), with the
 * callbacks MacOSXPlatformImplementation implements.
 */
package com.apple.eawt;

import java.util.EventListener;

public interface ApplicationListener extends EventListener
{
	void handleAbout(ApplicationEvent event);

	void handlePreferences(ApplicationEvent event);

	void handlePrint(ApplicationEvent event);

	void handleQuit(ApplicationEvent event);

	void handleOpenApplication(ApplicationEvent event);

	void handleOpenFile(ApplicationEvent event);

	void handlePrintFile(ApplicationEvent event);

	void handleReOpenApplication(ApplicationEvent event);
}
