/*
 * Fallback platform implementation: every memory query returns -1, the quit handler and CPU
 * locking calls do nothing, and getScratchDisk returns null.
 */
package com.ralretia.gamelib;

import java.io.File;

public class DefaultPlatformImplementation implements PlatformImplementation {
    public long getPhysicalRAM() {
        return -1L;
    }

    public long getFreePhysicalRAM() {
        return -1L;
    }

    public long getVirtualRAM() {
        return -1L;
    }

    public long getFreeVirtualRAM() {
        return -1L;
    }

    public void setQuitHandler(Platform.QuitHandler handler) {
        /* empty */
    }

    public File getScratchDisk(String appname) {
        return null;
    }

    public void lockOnOneCPU() {
        /* empty */
    }

    public void unlockOnOneCPU() {
        /* empty */
    }
}
