/*
 * Provides macOS specifics: physical memory through a native call with the base class as fallback,
 * a per-application folder under Library/Application Support, and quit handling that runs a
 * registered callback before exiting.
 */
package com.ralretia.gamelib;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationEvent;
import com.apple.eawt.ApplicationListener;
import com.ralretia.util.Log;

import java.io.File;

/**
 * macOS platform layer; memory queries go through the native "platform" library (the base
 * class's answer when it is missing), and quit events come through the Apple application listener.
 */
public class MacOSXPlatformImplementation extends DefaultPlatformImplementation implements ApplicationListener {

    static {
        // A missing library is only logged so the class still loads; the native call then fails
        // and getPhysicalRAM falls back to the base class.
        try {
            System.loadLibrary("platform");
        } catch (UnsatisfiedLinkError e) {
            Log.logError("native library platform missing: " + e.getMessage());
        }
    }

    private native long ngetPhysicalRAM();

    /**
     * @return the physical memory installed in the system
     */
    public long getPhysicalRAM() {
        try {
            return ngetPhysicalRAM();
        } catch (UnsatisfiedLinkError e) {
            return super.getPhysicalRAM();
        }
    }
    
    private Platform.QuitHandler fQuitHandler;
    
    public void setQuitHandler(Platform.QuitHandler qh) {
        fQuitHandler = qh;
        // Registers this object with the Apple application so handleQuit receives quit events.
        Application.getApplication().addApplicationListener(this);
    }

    public void handleAbout(ApplicationEvent event) {
    }

    public void handlePreferences(ApplicationEvent event) {
    }

    public void handlePrint(ApplicationEvent event) {
    }

    /**
     * Runs the handler when one is set, then exits the VM with status 0 in every case.
     */
    public void handleQuit(ApplicationEvent event) {
        if (fQuitHandler != null) {
            fQuitHandler.handleQuit();
        }
        System.exit(0);
    }
    
    public void handleOpenApplication(ApplicationEvent event) {
    }

    public void handleOpenFile(ApplicationEvent event) {
    }

    public void handlePrintFile(ApplicationEvent event) {
    }

    public void handleReOpenApplication(ApplicationEvent event) {
    }

    public static void main(String[] args) throws Exception {
        PlatformImplementation pi = new MacOSXPlatformImplementation();
        System.out.println("physical RAM: " + pi.getPhysicalRAM());
    }

    public File getScratchDisk(String appname) {
        // For appname "Game" and a home of /Users/x this is /Users/x/Library/Application
        // Support/Game; the folder is created when absent.
        File file = new File(System.getProperty("user.home") + File.separator + "Library" + File.separator + "Application Support" + File.separator + appname);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }
    
}
