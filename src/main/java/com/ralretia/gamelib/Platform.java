package com.ralretia.gamelib;

import com.ralretia.util.Log;

import java.io.File;

public class Platform {
	
	public Platform() {
	}
	
	/**
	 * Is this OSX
	 * 
	 * @return yes/no
	 */
	public static boolean isMacOSX() {
        return fIsMacOSX;
	}	
	
	/**
	 * Is this Mac OS
	 * 
	 * @return yes/no
	 */
	public static boolean isMacOS() {
		return fIsMacOS;
	}
	
	/**
	 * Is this Linux
	 * 
	 * @return yes/no
	 */
	public static boolean isLinux() {
		
		return fIsLinux;
	}
	
	/**
	 * Is this Windows
	 * 
	 * @return yes/no
	 */
	public static boolean isWindows() {
		
		return fIsWindows;
	}
	
	/**
	 * Get the time in milliseconds.
	 * 
	 * @return the time in milliseconds
	 */
	public static long getTime() {
		
		return System.currentTimeMillis();
	}

	/**
	 * Returns the number of bytes of physical RAM installed on the system.
	 * 
	 * @return a long value representing the amount of physical RAM installed.
	 */
	public static long getPhysicalRAM() {
		return fPlatformImpl.getPhysicalRAM();
	}
	
	/**
	 * Returns the number of bytes of physical RAM that are currently unused.
	 * 
	 * @return a long value representing the amount of physical RAM available.
	 */
	public static long getFreePhysicalRAM() {
		return fPlatformImpl.getFreePhysicalRAM();
	}
	
	/**
	 * Returns the number of bytes of virtual RAM installed on the system.
	 * 
	 * @return a long value representing the amount of virtual RAM installed.
	 */
	public static long getVirtualRAM() {
		return fPlatformImpl.getVirtualRAM();
	}
	
	/**
	 * Returns the number of bytes of virtual RAM that are not used.
	 * 
	 * @return a long value representing the amount of unused virtual RAM.
	 */
	public static long getFreeVirtualRAM() {
		return fPlatformImpl.getFreeVirtualRAM();
	}

	/**
	 * Get a pointer to a scratch disk.
	 * 
	 * @param appname the application name
	 * @return the disk
	 */
	public static File getScratchDisk(final String  appname) {
		return fPlatformImpl.getScratchDisk(appname);
	}

    /**
     * Callback passed to the platform implementation to be run when the application is asked to
     * quit.
     */
    public static interface QuitHandler {
        void handleQuit();
    }

    public static void setQuitHandler(QuitHandler handler) {
        fPlatformImpl.setQuitHandler(handler);
    }

    public static void lockOnOneCPU() {
        fPlatformImpl.lockOnOneCPU();
    }

    public static void unlockOnOneCPU() {
        fPlatformImpl.unlockOnOneCPU();
    }

	private static final boolean fIsMacOS;
	
	private static final boolean fIsMacOSX;
	
	private static final boolean fIsLinux;
	
	private static final boolean fIsWindows;

    private static final String fHomeDir = System.getProperty("user.home");

    private static final String fWorkDir = System.getProperty("user.dir");

    /**
     * Order must match the plNb values chosen in the static block: 0 default, 1 Windows, 2 OS X, 3
     * Linux.
     */
    private static final String fImplementations[] = {
        "com.ralretia.gamelib.DefaultPlatformImplementation",
        "com.ralretia.gamelib.Win32PlatformImplementation",
        "com.ralretia.gamelib.MacOSXPlatformImplementation",
        "com.ralretia.gamelib.LinuxPlatformImplementation"
    };

    private static PlatformImplementation fPlatformImpl;

    static {
		final String osname = System.getProperty("os.name");
		final String vendor = System.getProperty("java.vendor");
        final String javahome = System.getProperty("java.home");

		// Mac OS X is tested first so the classic Mac OS flag below can exclude it; the match
		// ignores case.
		fIsMacOSX = osname.toLowerCase().startsWith("mac os x");

		// Any Apple JVM or an os.name containing "Mac OS" counts as classic Mac OS unless it was
		// already found to be OS X.
		fIsMacOS = !fIsMacOSX && ((vendor.indexOf("Apple") >= 0) || (osname.indexOf("Mac OS") >= 0));

		fIsLinux = osname.indexOf("Linux") >= 0;

		fIsWindows = osname.indexOf("Windows") >= 0;

        // Index into fImplementations; 0 picks the default implementation for any system not
        // matched below.
        int plNb = 0;

        // Windows is checked before OS X and Linux, so it wins if os.name somehow matched more
        // than one.
        if (fIsWindows)
            plNb = 1;
        else if (fIsMacOSX)
            plNb = 2;
        else if (fIsLinux)
            plNb = 3;

        try {
            // Loaded by name so a platform class that is absent from the classpath only causes a
            // logged failure instead of a link error.
            fPlatformImpl = (PlatformImplementation)Class.forName( fImplementations[plNb] ).newInstance();
        }
        catch (ClassNotFoundException cnfe) {
            Log.logDebug(cnfe);
        }
        catch (SecurityException se) {
            Log.logDebug(se);
        }
        catch (IllegalAccessException iae) {
            Log.logDebug(iae);
        }
        catch (InstantiationException ie) {
            Log.logDebug(ie);
        }

        // Any caught load failure leaves fPlatformImpl null; falling back here guarantees every
        // static accessor has an implementation.
        if (fPlatformImpl == null) {
            Log.logInfo("Using default PlatformImplementation");
            fPlatformImpl = new DefaultPlatformImplementation();
        }
    }
}
