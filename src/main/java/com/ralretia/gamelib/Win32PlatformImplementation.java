/*
 * Supplies Windows specifics: memory figures and CPU affinity through native calls in the platform
 * library, and a per-application folder under the user's application data directory.
 */
package com.ralretia.gamelib;

import com.ralretia.util.Log;

import java.io.File;

public class Win32PlatformImplementation extends DefaultPlatformImplementation {

	static {
		try {
			// A missing library is only logged; the native methods then throw UnsatisfiedLinkError
			// when called, since the getters here have no fallback.
			System.loadLibrary("platform");
		} catch (UnsatisfiedLinkError e) {
			Log.logError("native library platform missing: " + e.getMessage());
		}
	}
	
	private native long ngetPhysicalRAM();
	private native long ngetFreePhysicalRAM();
	
	private native long ngetVirtualRAM();
	private native long ngetFreeVirtualRAM();
	
	private native long nresetProcessAffinity(long affinity);
	private native long nsetProcessAffinity();

	/**
	 * @return the physical memory installed in the system
	 */
	public long getPhysicalRAM() {
		return ngetPhysicalRAM();
	}
	
	/**
	 * @return the available physical memory
	 */
	public long getFreePhysicalRAM() {
		return ngetFreePhysicalRAM();
	}
	
	/**
	 * @return the total virtual memory
	 */
	public long getVirtualRAM() {
		return ngetVirtualRAM();
	}
	
	/**
	 * @return the available virtual memory
	 */
	public long getFreeVirtualRAM() {
		return ngetFreeVirtualRAM();
	}

	public static void main(String[] args) throws Exception {
		Win32PlatformImplementation pi = new Win32PlatformImplementation();
		System.out.println("Physical RAM: " + pi.getPhysicalRAM());
		System.out.println("Free Physical RAM: " + pi.getFreePhysicalRAM());
		System.out.println("Virtual RAM: " + pi.getVirtualRAM());
		System.out.println("Free Virtual RAM: " + pi.getFreeVirtualRAM());
	}

	/**
	 * Environment variables tried in order; the first one naming an existing writable directory is
	 * used.
	 */
	private static final String[] pathEnvironment = new String[] {"LocalAppData", "LOCALAPPDATA", "AppData", "APPDATA"};
	
	public File getScratchDisk(String appname) {
		File appdata = null;
	
		for (String env: pathEnvironment) {
			String path = System.getenv(env);
			if (path != null) {
				File pathFile = new File(path);
				if (pathFile.exists() && pathFile.isDirectory() && pathFile.canWrite()) {
					appdata = pathFile;
					break;
				}
			}
		}
	
		// Fallback when none matched: an Application Data folder in the user's home.
		if (appdata == null || ! appdata.exists()) {
			appdata =  new File(System.getProperty("user.home") + File.separator + "Application Data");
		}
		
		// The application folder is created when absent and returned either way.
		File file = new File(appdata, appname);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

    /**
     * Static, so the affinity state is shared by every instance; a processAffinity of 0 means the
     * process is not locked.
     */
    private static Object processAffinityLock = new Object();
    private static long processAffinity = 0;
    private static long processSysMask = 0;
    
    public void lockOnOneCPU() {
        synchronized (processAffinityLock) {
            if (processAffinity == 0) {
                // Locks only once; the value from the native call is kept and later handed back to
                // nresetProcessAffinity.
                processAffinity = nsetProcessAffinity();
            }
        }
    }
    
    public void unlockOnOneCPU() {
        synchronized (processAffinityLock) {
            if (processAffinity != 0) {
                // Restores using the saved value and then clears it, so calling unlock without a
                // prior lock does nothing.
                nresetProcessAffinity(processAffinity);
                processAffinity = 0;
            }
        }
    }
    
	
}
