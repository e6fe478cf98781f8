/*
 * Contract for the per-OS services that Platform forwards to: RAM sizes in bytes, a scratch
 * directory, a quit handler and pinning to one CPU.
 */
package com.ralretia.gamelib;

import java.io.File;

public interface PlatformImplementation {

    public long getPhysicalRAM();

    public long getFreePhysicalRAM();

    public long getVirtualRAM();

    public long getFreeVirtualRAM();

    public void setQuitHandler(Platform.QuitHandler handler);

    public File getScratchDisk(String appname);

    public void lockOnOneCPU();

    public void unlockOnOneCPU();

}
