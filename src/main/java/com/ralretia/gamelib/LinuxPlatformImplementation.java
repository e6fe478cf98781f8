/*
 * Reports memory sizes on Linux by parsing /proc/meminfo, and gives a scratch directory under the
 * user's home. Quit handling and CPU locking do nothing here. Each memory getter rereads the file
 * into the shared static table, looks up a "Key:" entry, parses its number and multiplies it by
 * 1024 to turn the kB figure into bytes. A key that is absent makes parseInt receive null and
 * throw NumberFormatException.
 */
package com.ralretia.gamelib;

import com.ralretia.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class LinuxPlatformImplementation implements PlatformImplementation
{
    /**
     * Entries from earlier reads stay here; each load overwrites keys by name and never clears the
     * table.
     */
    private static Hashtable fProcInfo = new Hashtable();

    private static synchronized void loadProcInfo()
    {
        String line = null;
        BufferedReader fin = null;

        try {
            fin = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/meminfo")));
            while ((line=fin.readLine())!=null) {
                // For "MemTotal:   16384 kB", the key is "MemTotal:" with its colon and the value
                // is "16384"; the "kB" token is ignored. A line with fewer than two tokens throws
                // NoSuchElementException, which the catch logs, ending the read but keeping the
                // entries already stored.
                StringTokenizer tokenizer = new StringTokenizer(line, " ");
                String key = tokenizer.nextToken();
                String val = tokenizer.nextToken();
                fProcInfo.put(key, val);
            }

        } catch(Exception e){
            Log.logDebug(e);
        } finally {
            try {
                if (fin!=null) {
                    fin.close();
                }
            } catch(Exception e2){
            }
        }
    }

    public long getPhysicalRAM(){
        loadProcInfo();
        // A MemTotal of 16384 gives 16777216 bytes; the 1024L makes the product a long.
        return Integer.parseInt((String)fProcInfo.get("MemTotal:"))*1024L;
    }

    public long getFreePhysicalRAM(){
        loadProcInfo();
        return Integer.parseInt((String)fProcInfo.get("MemFree:"))*1024L;
    }

    public long getVirtualRAM(){
        loadProcInfo();
        // The virtual total is swap plus physical memory, both added in kB before scaling.
        return (Integer.parseInt((String)fProcInfo.get("SwapTotal:")) + Integer.parseInt((String)fProcInfo.get("MemTotal:")))*1024L;
    }

    public long getFreeVirtualRAM(){
        loadProcInfo();
        // Counts only free swap, not free physical memory.
        return Integer.parseInt((String)fProcInfo.get("SwapFree:"))*1024L;
    }

    public void setQuitHandler(Platform.QuitHandler qh)
    {
        // Nothing to do on Linux
    }

    /**
     * Prints the four figures for a manual check on the current machine.
     */
    public static void main(String args[]) throws Exception
    {
        PlatformImplementation pi = new LinuxPlatformImplementation();
        System.out.println("getPhysicalRAM: " + pi.getPhysicalRAM());
        System.out.println("getFreePhysicalRAM: " + pi.getFreePhysicalRAM());
        System.out.println("getVirtualRAM: " + pi.getVirtualRAM());
        System.out.println("getFreeVirtualRAM: " + pi.getFreeVirtualRAM());
    }

    public File getScratchDisk(String appname)
    {
        // An appname of "game" gives a hidden ".game" directory in the home folder, created on
        // first use.
        File file = new File(System.getProperty("user.home")+File.separator+"."+appname);
        if(!file.exists()) file.mkdirs();

        return file;
    }

    public void lockOnOneCPU()
    {
    }

    public void unlockOnOneCPU()
    {
    }
}
